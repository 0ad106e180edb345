/*
 * Shows one shop's menu as two linked lists and keeps a running cart count and total as dishes are
 * added or removed. The left list holds categories and the right list holds dishes under sticky
 * headers. onCreate reads the user token and the shop, order and bill ids, then requests the shop
 * info and the menu; the listener callbacks fill the lists and set the adapters. Plus and minus
 * taps arrive as EventBus messages that update the counters, each dish's selectNum and the cart
 * popup. The popup and the submit step both rebuild list_carts from every dish whose selectNum is
 * above zero, and submit passes that list to DishCertainActivity.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.DishListCartAdapter;
import com.talvotia.mtx.adapter.MenuListLeftAdapter;
import com.talvotia.mtx.adapter.MenuListRightAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MenuLeftItem;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.listener.ShopInfoByIdListener;
import com.talvotia.mtx.listener.ShopMenuListListener;
import com.talvotia.mtx.model.ShopInfoByIdModel;
import com.talvotia.mtx.model.ShopMenuListModel;
import com.talvotia.mtx.model.impl.ShopInfoByIdModelImpl;
import com.talvotia.mtx.model.impl.ShopMenuListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DishListActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,ShopInfoByIdListener,ShopMenuListListener {
    private ImageView iv_back;
    private ListView lv_lefts;
    private StickyListHeadersListView lv_rights;
    private TextView tv_cartNum,tv_shopName,tv_cartPrice,tv_submit;
    private RelativeLayout rl_bottom,rl_cartmenu,rl_container;
    private RecyclerView rv_carts;
    private LinearLayout ll_cartClear;
    private View v_cartOutside;
    private List<MenuLeftItem> list_lefts;
    private List<MenuRightItem> list_menus,list_carts;
    private MenuListLeftAdapter menuListLeftAdapter;
    private MenuListRightAdapter menuListRightAdapter;
    private DishListCartAdapter cartAdapter;
    private String userToken;//用户凭证token
    private String orderId;
    private ShopMenuListModel shopMenuListModel;
    private ShopInfoByIdModel shopInfoByIdModel;
    private ShopInfoItem shopInfoItem;

    /**
     * Becomes true once any scroll state change happens on the right list, so the jump made in
     * onItemClick does not re-highlight the left list from onScroll until the user scrolls.
     */
    private boolean isScroll=false;
    /**
     * cartNum counts selected units across all dishes; cartPriceSum is the sum of their parsed
     * prices, shown divided by 100 with two decimals; removals clamp both back to 0.
     */
    private int cartNum =0,cartPriceSum=0;
    private String shopId,billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_list);

        // The status bar gets the primary colour with a status bar alpha of 0.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        //6.0及以上把状态栏设置为浅色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        UILApplication.getInstance().addActivity(this);

        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);// 实例化SharedPreferences
        userToken=sp.getString(ConstantUtil.SPS_TOKEN,"");

        shopInfoByIdModel =new ShopInfoByIdModelImpl();
        shopMenuListModel =new ShopMenuListModelImpl();

        Intent intent=getIntent();
        // orderId and billId are only forwarded to DishCertainActivity on submit; shopId is sent
        // as storeID in initShopInfo.
        orderId=intent.getStringExtra("orderId");
        shopId=intent.getStringExtra("shopId");
        billId=intent.getStringExtra("billId");

        // The lists are created before initView and initShopInfo, so the callbacks and events have
        // lists to read before any menu data arrives.
        list_lefts=new ArrayList<>();
        list_menus=new ArrayList<>();
        list_carts=new ArrayList<>();

        initView();
        initShopInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, and EventBus rejects
        // registering the same subscriber twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Dispatches on the message text: the item_ events carry a position in list_menus (the right
     * list), the cartitem_ events a position in list_carts (the cart popup); a position at or past
     * the list size is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventItem event){
        if (event.getMsg().equals("dishlist_item_add")){
            int position=event.getPos();
            if(position<list_menus.size()){
                cartNum++;
                if(cartNum>0){
                    tv_cartNum.setVisibility(View.VISIBLE);
                    tv_cartNum.setText(""+cartNum);
                }
                // Prices are strings parsed as integers and summed; a sum of 1250 becomes 12.5 and
                // then "12.50", and ROUND_DOWN drops any extra digits left by the double division
                // instead of rounding them up.
                cartPriceSum +=Integer.parseInt(list_menus.get(position).getPrice());
                if(cartPriceSum >0){
                    tv_cartPrice.setText("合计："+new BigDecimal(""+(cartPriceSum *1.0)/100.00).setScale(2,BigDecimal.ROUND_DOWN).toString());
                }
                int sNum=list_menus.get(position).getSelectNum();
                list_menus.get(position).setSelectNum(sNum+1);
                menuListRightAdapter.notifyDataSetChanged();
            }

        }else if(event.getMsg().equals("dishlist_item_sub")){
            int position=event.getPos();
            if(position<list_menus.size()){
                // The count label is hidden once the count reaches 0, and a negative count is
                // clamped back to 0.
                cartNum--;
                if(cartNum<=0){
                    cartNum =0;
                    tv_cartNum.setVisibility(View.GONE);
                }
                tv_cartNum.setText(""+cartNum);
                cartPriceSum -=Integer.parseInt(list_menus.get(position).getPrice());
                if(cartPriceSum <=0){
                    cartPriceSum =0;
                }
                tv_cartPrice.setText("合计："+new BigDecimal(""+(cartPriceSum *1.0)/100.00).setScale(2,BigDecimal.ROUND_DOWN).toString());
                int sNum=list_menus.get(position).getSelectNum();
                sNum= sNum -1;//数量减1
                sNum=sNum<0?0:sNum;
                list_menus.get(position).setSelectNum(sNum);
                menuListRightAdapter.notifyDataSetChanged();
            }

        }else if(event.getMsg().equals("dishlist_cartitem_add")){
            int position=event.getPos();
            if(position<list_carts.size()){
                cartNum++;
                if(cartNum>0){
                    tv_cartNum.setVisibility(View.VISIBLE);
                    tv_cartNum.setText(""+cartNum);
                }
                cartPriceSum +=Integer.parseInt(list_carts.get(position).getPrice());
                if(cartPriceSum >0){
                    tv_cartPrice.setText("合计："+new BigDecimal(""+(cartPriceSum *1.0)/100.00).setScale(2,BigDecimal.ROUND_DOWN).toString());
                }

                // The cart row is matched back to its right-list dish by id, and the new count is
                // written to both lists before both adapters are refreshed; initCartPop adds
                // dishes from list_menus by reference, so both writes reach the same object.
                String menuId=list_carts.get(position).getId();

                for (int i=0;i<list_menus.size();i++){
                    if(menuId.equals(list_menus.get(i).getId())){
                        int curselect=list_menus.get(i).getSelectNum();
                        list_menus.get(i).setSelectNum(curselect+1);
                        menuListRightAdapter.notifyDataSetChanged();

                        list_carts.get(position).setSelectNum(curselect+1);
                        cartAdapter.notifyDataSetChanged();
                    }
                }

            }

        }else if(event.getMsg().equals("dishlist_cartitem_sub")){
            int position=event.getPos();
            if(position<list_carts.size()){
                cartNum--;
                if(cartNum<=0){
                    cartNum =0;
                    tv_cartNum.setVisibility(View.GONE);
                }
                tv_cartNum.setText(""+cartNum);
                cartPriceSum -=Integer.parseInt(list_carts.get(position).getPrice());
                if(cartPriceSum <=0){
                    cartPriceSum =0;
                }
                tv_cartPrice.setText("合计："+new BigDecimal(""+(cartPriceSum *1.0)/100.00).setScale(2,BigDecimal.ROUND_DOWN).toString());

                // Decrements the dish with the same id and floors it at 0; at 0 the row leaves the
                // cart, later rows shift up, and the popup is resized and hidden once empty.
                String menuId=list_carts.get(position).getId();

                for (int i=0;i<list_menus.size();i++){
                    if(menuId.equals(list_menus.get(i).getId())){
                        int curselect=list_menus.get(i).getSelectNum();
                        curselect= curselect -1;//数量减1
                        curselect=curselect<0?0:curselect;

                        list_menus.get(i).setSelectNum(curselect);
                        menuListRightAdapter.notifyDataSetChanged();

                        list_carts.get(position).setSelectNum(curselect);//更改购物车列表内容
                        if(curselect==0){
                            list_carts.remove(position);
                        }

                        // Popup height is 45dp plus 70dp per row, capped at 255dp: 2 rows give
                        // 185dp, 3 rows exactly 255dp, and 4 or more stay at 255dp so the
                        // RecyclerView scrolls.
                        ViewGroup.LayoutParams lp=rl_container.getLayoutParams();
                        if(list_carts.size()>3){
                            lp.height= UIUtils.dip2px(255);
                            rl_container.setLayoutParams(lp);
                        }else{
                            lp.height= UIUtils.dip2px(45 + list_carts.size() * 70);
                            rl_container.setLayoutParams(lp);
                        }

                        if(list_carts.size()<=0){
                            rl_cartmenu.setVisibility(View.GONE);
                        }

                        cartAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    private void initView(){
        iv_back = ((ImageView) findViewById(R.id.dishlist_iv_back));
        lv_lefts = ((ListView) findViewById(R.id.dishlist_lv_left));
        lv_rights = ((StickyListHeadersListView) findViewById(R.id.dishlist_lv_right));
        tv_cartNum = ((TextView) findViewById(R.id.dishlist_tv_dishnum));
        tv_cartPrice = ((TextView) findViewById(R.id.dishlist_tv_orderprice));
        rl_bottom = ((RelativeLayout) findViewById(R.id.dishlist_rl_bottom));
        tv_submit = ((TextView) findViewById(R.id.dishlist_tv_submit));
        rl_cartmenu = ((RelativeLayout) findViewById(R.id.dishlist_rl_cartmenu));
        rl_container = ((RelativeLayout) findViewById(R.id.dishlist_cartmenu_rl_container));
        ll_cartClear = ((LinearLayout) findViewById(R.id.dishlist_cartmenu_ll_clear));
        rv_carts = ((RecyclerView) findViewById(R.id.dishlist_cartmenu_rv_lists));
        v_cartOutside = findViewById(R.id.dishlist_cartmenu_outside);

        tv_shopName = ((TextView) findViewById(R.id.dishlist_tv_shopname));

        // Left-list taps jump the right list, and right-list scrolling moves the left highlight;
        // this activity handles both.
        lv_lefts.setOnItemClickListener(this);
        lv_rights.setOnScrollListener(this);

        iv_back.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_cartClear.setOnClickListener(this);
        v_cartOutside.setOnClickListener(this);
    }

    /**
     * Sends both requests with the same parameter map, and the results come back through the
     * ShopInfoByIdListener and ShopMenuListListener callbacks below; without a network nothing is
     * requested and only a toast is shown.
     */
    private void initShopInfo(){
        if (UIUtils.isNetworkAvailable()){
            Map<String,String> map=new HashMap<>();
            map.put("userToken",userToken);
            map.put("storeID",shopId);
            shopInfoByIdModel.getShopInfo(map,this);
            shopMenuListModel.getShopMenuList(map,this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);//解除订阅
    }

    /**
     * 已选好菜界面
     */
    private void initCartPop(){
        // The cart is rebuilt on every opening from each dish whose selectNum is above zero, so it
        // reflects counts changed by events and by the clear button.
        list_carts.clear();
        for (MenuRightItem item:list_menus){
            if(item.getSelectNum()>0){
                list_carts.add(item);
            }
        }
        if(list_carts.size()>0){
            ViewGroup.LayoutParams lp=rl_container.getLayoutParams();
            if(list_carts.size()>3){
              lp.height= UIUtils.dip2px(255);
              rl_container.setLayoutParams(lp);
            }else{
                lp.height= UIUtils.dip2px(45 + list_carts.size() * 70);
                rl_container.setLayoutParams(lp);
            }
            rl_cartmenu.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are attached on each opening, bound to the freshly
            // rebuilt list_carts.
            cartAdapter=new DishListCartAdapter(DishListActivity.this,list_carts);
            LinearLayoutManager layoutManager=new LinearLayoutManager(DishListActivity.this);
            rv_carts.setLayoutManager(layoutManager);
            rv_carts.setItemAnimator(new DefaultItemAnimator());
            rv_carts.setAdapter(cartAdapter);
        }else {
            rl_cartmenu.setVisibility(View.GONE);
        }
    }

    /**
     * 订单提交
     */
    private void submitDish(){
        if (UIUtils.isNetworkAvailable()){
            // Recomputes the selection the same way as initCartPop; the cast to ArrayList holds
            // because list_carts is the ArrayList created in onCreate and is never reassigned.
            list_carts.clear();
            for (MenuRightItem item:list_menus){
                if(item.getSelectNum()>0){
                    list_carts.add(item);
                }
            }
            if(list_carts.size()>0){
                Intent intent=new Intent(DishListActivity.this,DishCertainActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("billId", billId);

                //实现Parcelable接口时，才可以通过Bundle传递对象
                intent.putParcelableArrayListExtra("selectDishList",(ArrayList<? extends Parcelable>)list_carts);
                // The shop info is the object saved in onShopInfoSuccess.
                intent.putExtra("shopInfoItem",shopInfoItem);
                startActivity(intent);
            }else{
                UIUtils.showToast("您还未选择菜");
            }
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dishlist_iv_back:
                onBackPressed();
                break;
            case R.id.dishlist_rl_bottom:
                initCartPop();
                break;
            case R.id.dishlist_tv_submit:
                rl_cartmenu.setVisibility(View.GONE);
                submitDish();
                break;
            case R.id.dishlist_cartmenu_ll_clear:
                rl_cartmenu.setVisibility(View.GONE);
                //将所有清零，主要是右侧adapter的listitem
                for(MenuRightItem item:list_menus){
                    item.setSelectNum(0);
                }
                // Counters and labels are reset here directly; list_carts is not cleared but is
                // rebuilt from the zeroed counts the next time the popup opens or an order is
                // submitted.
                cartNum=0;
                cartPriceSum=0;
                tv_cartNum.setVisibility(View.GONE);
                tv_cartNum.setText("0");
                tv_cartPrice.setText("合计：0.00");
                menuListRightAdapter.notifyDataSetChanged();
                break;
            case R.id.dishlist_cartmenu_outside:
                rl_cartmenu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list_lefts, and its getGroupFirstIndex is the right-list row where that
        // category starts.
        menuListLeftAdapter.setSelectPosition(position);
        int index=list_lefts.get(position).getGroupFirstIndex();
        lv_rights.setSelection(index);//跳转到此处GroupFirstIndex所在位置，方便手动选择
        // Cleared after the jump so that onScroll calls caused by setSelection do not recompute
        // the highlight before the user scrolls.
        isScroll=false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change, such as the user touching the list, re-enables syncing the left
        // list from onScroll.
        isScroll=true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isScroll){
            // The first visible right row's header index is the matching left row: if rows 0 to 4
            // belong to category 0 and row 5 starts category 1, scrolling row 5 to the top
            // highlights left row 1.
            int index=list_menus.get(firstVisibleItem).getHeaderIndex();
            menuListLeftAdapter.setSelectPosition(index);

            //将ListView定位到当前滚动到的栏目指定位置，防止其不在可见界面
            int v1=lv_lefts.getFirstVisiblePosition();
            int v2=lv_lefts.getLastVisiblePosition();
            // The left list is moved only when the target row is at or beyond its first or last
            // visible row.
            if(index>=v2 || index<=v1){
                lv_lefts.setSelection(index);
            }

        }
    }

    @Override
    public void onShopInfoSuccess(ShopInfoItem shopInfoItem) {
        // A null result leaves both the saved shop info and the shop name unchanged.
        if (shopInfoItem!=null){
            this.shopInfoItem=shopInfoItem;
            tv_shopName.setText(shopInfoItem.getStoreName());
        }
    }

    @Override
    public void onShopInfoTokenError() {
        // On a token error with a working network the user is sent to LoginActivity and this
        // screen is closed; without a network only a toast is shown.
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(this,LoginActivity.class));
            this.finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShopMenuListSuccess(List<MenuLeftItem> menuLeftItems, List<MenuRightItem> menuRightItems) {
        // Lists and adapters are replaced only when both lists are non-empty; otherwise the
        // previous lists remain. The adapters hold these same lists, so selectNum changes made in
        // onEventMainThread appear after notifyDataSetChanged.
        if(menuLeftItems.size()>0 &&menuRightItems.size()>0){
            list_lefts=menuLeftItems;
            list_menus=menuRightItems;

            menuListLeftAdapter=new MenuListLeftAdapter(DishListActivity.this,list_lefts);
            lv_lefts.setAdapter(menuListLeftAdapter);

            menuListRightAdapter=new MenuListRightAdapter(DishListActivity.this,list_menus);
            lv_rights.setAdapter(menuListRightAdapter);
        }
    }

    @Override
    public void onShopMenuListTokenError() {
        // Handled the same way as onShopInfoTokenError.
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(this,LoginActivity.class));
            this.finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
