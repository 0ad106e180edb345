/*
 * Confirms a dish order before payment. It reads the saved user token, then takes the order id,
 * bill id, chosen dishes and shop from the launching intent, and shows the shop, the dish list,
 * the item count and the total. Tapping submit turns the dishes into a JSON array string and
 * passes it to CertainMenuListModel with the token, order id, raw total and remark. The model
 * answers through the CertainMenuListListener callbacks: success opens PayActivity, and a token
 * error opens LoginActivity. A TextWatcher limits the remark to etNum characters.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.DishCertainAdapter;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.listener.CertainMenuListListener;
import com.talvotia.mtx.model.CertainMenuListModel;
import com.talvotia.mtx.model.impl.CertainMenuListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.ListViewForScrollView;
import com.jaeger.library.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishCertainActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CertainMenuListListener {
    private ImageView iv_back;
    private TextView tv_shopName, tv_shopAddress;
    private ImageView iv_shopImg;
    private ImageView iv_shopPhone;
    private TextView tv_cartNum, tv_cartPrice;
    private TextView tv_submit;
    private ListViewForScrollView lv_lists;
    private DishCertainAdapter dishCertainAdapter;
    private EditText et_remark;
    private TextView tv_etNum;
    private ScrollView sv_view;

    /**
     * Running totals are filled once in initView from each dish's selectNum. cartPriceSum stays in
     * the whole-number units of getPrice and is divided by 100 only for display and for
     * PayActivity.
     */
    private int cartNum = 0;
    private int cartPriceSum = 0;

    private List<MenuRightItem> list_dishs;
    private int etNum = 50;//输入字数上限
    /**
     * onTextChanged sets this and afterTextChanged reads it, so it holds the text of the edit now
     * being handled.
     */
    private CharSequence temp;//当前输入的文本
    private int selectionStart;
    private int selectionEnd;

    /**initData*/
    private ShopInfoItem shopInfoItem;
    private String orderId, billId;
    private String userToken;
    private CertainMenuListModel certainMenuListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_certain);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        //获取用户token
        SharedPreferences SPS = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // An empty string is used when no token has been saved.
        userToken = SPS.getString(ConstantUtil.SPS_TOKEN, "");

        certainMenuListModel = new CertainMenuListModelImpl();

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        billId = intent.getStringExtra("billId");
        list_dishs = intent.getParcelableArrayListExtra("selectDishList");
        shopInfoItem = intent.getParcelableExtra("shopInfoItem");
        // A missing extra becomes an empty list, so the totals loop, the adapter and the submit
        // code can iterate without null checks.
        if (null == list_dishs) {
            list_dishs = new ArrayList<>();
        }
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.dishcertain_iv_back);
        tv_shopName = (TextView) findViewById(R.id.dishcertain_tv_shopname);
        tv_shopAddress = (TextView) findViewById(R.id.dishcertain_tv_shopaddressinfo);
        iv_shopImg = (ImageView) findViewById(R.id.dishcertain_iv_shopimg);
        iv_shopPhone = (ImageView) findViewById(R.id.dishcertain_iv_phone);
        tv_cartNum = (TextView) findViewById(R.id.dishcertain_tv_dishnum);
        tv_cartPrice = (TextView) findViewById(R.id.dishcertain_tv_orderprice);
        tv_submit = (TextView) findViewById(R.id.dishcertain_tv_submit);
        lv_lists = (ListViewForScrollView) findViewById(R.id.dishcertain_lv_lists);
        et_remark = (EditText) findViewById(R.id.dishcertain_et_remark);
        tv_etNum = (TextView) findViewById(R.id.dishcertain_tv_remarksize);
        sv_view = (ScrollView) findViewById(R.id.dishcertain_sv_view);

        //填充数据
        if(null!=shopInfoItem){
            tv_shopName.setText(shopInfoItem.getStoreName());
            tv_shopAddress.setText(shopInfoItem.getAddress());
            UIUtils.setNetImg(this, shopInfoItem.getFacadePhoto().get(0), iv_shopImg, R.drawable
                    .img_shopimg_default, R.drawable.img_shopimg_default, true, false);
        }
        // Each price string must parse as a whole number, or Integer.parseInt throws
        // NumberFormatException here. Example: a price of "1250" with selectNum 2 adds 2 to
        // cartNum and 2500 to cartPriceSum.
        for (MenuRightItem list_dish : list_dishs) {
            cartNum = cartNum + list_dish.getSelectNum();
            cartPriceSum = cartPriceSum + (Integer.parseInt(list_dish.getPrice()) * list_dish.getSelectNum());
        }
        tv_cartNum.setText("" + cartNum);
        // The total is divided by 100 and cut to two decimals. 2500 gives "25.00" and 1999 gives
        // "19.99". ROUND_DOWN drops extra digits instead of rounding up.
        tv_cartPrice.setText("合计：" + new BigDecimal("" + cartPriceSum * 1.00 / 100).setScale(2, BigDecimal.ROUND_DOWN).toString());

        //数据填充
        dishCertainAdapter = new DishCertainAdapter(this, list_dishs);
        lv_lists.setAdapter(dishCertainAdapter);
        sv_view.smoothScrollTo(0, 0);

        //监听
        iv_back.setOnClickListener(this);
        et_remark.addTextChangedListener(this);
        iv_shopPhone.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dishcertain_iv_back:
                onBackPressed();
                break;
            case R.id.dishcertain_iv_phone:
                if (null != shopInfoItem) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so it needs no call permission.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopInfoItem.getReceptionNumber())));
                } else {
                    UIUtils.showToast("商家信息异常");
                }
                break;
            case R.id.dishcertain_tv_submit:
                if (UIUtils.isNetworkAvailable()) {
                    // The menu parameter is built by hand as a JSON array with one object per
                    // dish. Every value, num included, is written as a quoted string.
                    String menu = "[";
                    for (int i = 0; i < list_dishs.size(); i++) {
                        menu = menu + "{" + "\"type\":\"" + list_dishs.get(i).getHeaderId() + "\"," +
                                "\"id\":\"" + list_dishs.get(i).getId() + "\"," +
                                "\"version\":\"" + list_dishs.get(i).getVersion() + "\"," +
                                "\"num\":"+"\""+list_dishs.get(i).getSelectNum() +"\"," +
                                "\"store\":\"" + list_dishs.get(i).getStore_id() +"\""+ "},";
                    }
                    // This strips the comma after the last object, so two dishes give
                    // "[{...},{...}]". With no dishes the string is still "[" and becomes "[]".
                    menu = (list_dishs.isEmpty() ? menu : menu.substring(0, menu.length() - 1)) + "]";
                    Map<String, String> map = new HashMap<>();
                    map.put("userToken", userToken);
                    map.put("orderID", orderId);
                    map.put("menu", menu);
                    // money carries the undivided whole-number total, for example "2500", not the
                    // "25.00" shown on screen.
                    map.put("money", cartPriceSum + "");
                    map.put("desc", et_remark.getText().toString().trim());
                    // The outcome comes back to this activity through onCertainMenuListSuccess or
                    // onCertainMenuListTokenError.
                    certainMenuListModel.submitMenuList(map, this);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        temp = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter first shows the length before any trimming. The listener call caused by the
        // trim then rewrites it, for example "51/50" followed by "50/50".
        tv_etNum.setText(s.length() + "/" + etNum);
        selectionStart = et_remark.getSelectionStart();
        selectionEnd = et_remark.getSelectionEnd();
        // When the text is longer than etNum, everything from one character before the selection
        // start to the selection end is deleted. Example: typing a 51st character with the cursor
        // at 51 deletes range 50–51, so the text is back to 50 characters.
        if (temp.length() > etNum) {
            s.delete(selectionStart - 1, selectionEnd);
            // setText re-enters this listener, so keep the cursor position locally
            int tempSelection = selectionEnd;
            et_remark.setText(s);
            et_remark.setSelection(tempSelection);
        }
    }

    @Override
    public void onCertainMenuListSuccess() {
        // PayActivity gets the same truncated two-decimal total the screen shows, as helpPayCount,
        // with isMenuPay true and isHelpPay false. shopName becomes an empty string when no shop
        // was passed in. This activity is not finished, so it stays on the back stack.
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("shopName", null != shopInfoItem ? shopInfoItem.getStoreName() : "");
        intent.putExtra("orderId", orderId);
        intent.putExtra("billId", billId);
        intent.putExtra("isMenuPay",true);
        intent.putExtra("isHelpPay", false);
        intent.putExtra("helpPayCount",new BigDecimal("" + cartPriceSum * 1.00 / 100).setScale(2, BigDecimal.ROUND_DOWN).toString());
        startActivity(intent);
    }

    @Override
    public void onCertainMenuListTokenError() {
        // Only when the network is up does a token error open LoginActivity and close this screen.
        // Offline, a toast appears and the user stays here.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
