/*
 * Shows one store's videos in a three-column grid, under a header card of store details, and lets
 * the user refresh, page through, call, navigate to, open or collect the store. onCreate reads the
 * saved token and the storeID extra and builds the four request models. It then inflates the
 * header and runs initView, which wires the refresh layout and adapters and fires both requests;
 * results return through the listener callbacks this activity implements. The isRefresh and
 * isLoadMore flags and currentPage are shared: the refresh-layout listeners set the flags,
 * initData uses them to pick the page, and the list callbacks clear them. shopInfoItem, filled by
 * onShopInfoSuccess, gates every header click, and the collect callbacks keep its collect flag and
 * the icon in step.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.ShopVideoListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.CancelShopCollectListener;
import com.talvotia.mtx.listener.CollectStoreListener;
import com.talvotia.mtx.listener.ShopInfoByIdListener;
import com.talvotia.mtx.listener.ShopVideoListListener;
import com.talvotia.mtx.model.CancelShopCollectModel;
import com.talvotia.mtx.model.CollectStoreModel;
import com.talvotia.mtx.model.ShopInfoByIdModel;
import com.talvotia.mtx.model.ShopVideoListModel;
import com.talvotia.mtx.model.impl.CancelShopCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectStoreModelImpl;
import com.talvotia.mtx.model.impl.ShopInfoByIdModelImpl;
import com.talvotia.mtx.model.impl.ShopVideoListModelImpl;
import com.talvotia.mtx.recyutil.HeaderAndFooterRecyclerViewAdapter;
import com.talvotia.mtx.recyutil.HeaderSpanSizeLookup;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 店家视频列表页
 */
public class ShopVideoListActivity extends BaseActivity implements View.OnClickListener, CancelShopCollectListener, CollectStoreListener,
        ShopInfoByIdListener, ShopVideoListListener{
    //BACK按键
    private ImageView iv_back;
    //下拉刷新上拉加载
    private RefreshLayout refreshLayout;
    //视频列表控件
    private RecyclerView rv_lists;
    //视频列表适配器
    private ShopVideoListAdapter shopVideoListAdapter;
    //视频列表适配器外嵌头尾适配器
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    //视频列表数据
    private List<VideoItem> list_videos;
    //加载中动画布局
    private LinearLayout ll_loading;
    //当前页数
    private int currentPage = 1;
    //每页加载数量
    private final int PAGECOUNT = 120;
    //是否是刷新
    private boolean isRefresh = false;
    //是否是加载更多
    private boolean isLoadMore = false;
    //关联用户Token
    private String userToken;
    //视频列表数据请求
    private ShopVideoListModel shopVideoListModel;
    //HeaderView
    private View crrHeaderView;
    //店家头像
    private ImageView iv_shopImg;
    //店家收藏图标
    private ImageView iv_shopCollect;
    //店家电话拨号
    private LinearLayout ll_shopPhone;
    //店家收藏
    private LinearLayout ll_shopCollect;
    //导航按钮
    private RelativeLayout rl_shopAddress;
    //店家名
    private TextView tv_shopName;
    //店家地址
    private TextView tv_shopAddress;
    //店家品类
    private TextView tv_shopCategory;
    //店家人均价格
    private TextView tv_shopPrice;
    //店家信息
    private RelativeLayout rl_shopInfo;
    //店家信息请求
    private ShopInfoByIdModel shopInfoByIdModel;
    //有关当前页店家信息
    private ShopInfoItem shopInfoItem;
    //取消店家收藏请求
    private CancelShopCollectModel cancelShopCollectModel;
    //收藏店家请求
    private CollectStoreModel collectStoreModel;
    //当前店家id
    private String storeID;
    //上个页面入口
    private int inType = 0;

    /**
     * 创建页面方法
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_video_list);
        // Makes the status bar translucent so the layout can draw beneath it.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so dark status-bar text is
        // requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //实现状态栏文字颜色为暗色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //将当前页面放入栈中
        UILApplication.getInstance().addActivity(this);
        // An empty string stands for "not logged in"; onClick checks for it, and onResume compares
        // against it to detect a login or logout.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, 0).getString(ConstantUtil.SPS_TOKEN, "");

        // The models must exist before initView runs, because initView calls initData and
        // initHeadData straight away and both use them.
        shopVideoListModel = new ShopVideoListModelImpl();
        shopInfoByIdModel = new ShopInfoByIdModelImpl();
        collectStoreModel = new CollectStoreModelImpl();
        cancelShopCollectModel = new CancelShopCollcetModelImpl();

        //获取店家id
        storeID = getIntent().getStringExtra("storeID");
        //获取上一个页面入口
        inType = getIntent().getIntExtra("inType", 0);
        // Created before initView hands it to the adapter; later code only clears it, adds to it
        // and notifies the adapter, never passing a new list.
        list_videos = new ArrayList<VideoItem>();
        
        // The header is inflated first because initView adds crrHeaderView to the wrapping
        // adapter.
        initHeaderView();
        initView();
    }

    /**
     * 初始化头部视图
     */
    private void initHeaderView() {
        // Inflated with no parent; the wrapping adapter attaches it as a header row.
        crrHeaderView = View.inflate(this, R.layout.activity_shopvideolist_header, null);

        iv_shopImg = (ImageView)crrHeaderView.findViewById(R.id.shopvideolist_iv_shopimg);
        iv_shopCollect = (ImageView)crrHeaderView.findViewById(R.id.shopvideolist_iv_collectimg);
        ll_shopPhone = (LinearLayout)crrHeaderView.findViewById(R.id.shopvideolist_ll_shopphone);
        ll_shopCollect = (LinearLayout)crrHeaderView.findViewById(R.id.shopvideolist_ll_shoppcollect);
        rl_shopAddress = (RelativeLayout)crrHeaderView.findViewById(R.id.shopvideolist_rl_shopaddress);

        tv_shopName = (TextView)crrHeaderView.findViewById(R.id.shopvideolist_tv_shopname);
        tv_shopAddress = (TextView)crrHeaderView.findViewById(R.id.shopvideolist_tv_shopaddress);
        tv_shopCategory = (TextView)crrHeaderView.findViewById(R.id.shopvideolist_tv_shopcategory);
        tv_shopPrice = (TextView)crrHeaderView.findViewById(R.id.shopvideolist_tv_shopprice);

        rl_shopInfo = (RelativeLayout)crrHeaderView.findViewById(R.id.shopvideolist_rl_shopinfo);

        // All four header targets share onClick, which tells them apart by view id.
        ll_shopPhone.setOnClickListener(this);
        ll_shopCollect.setOnClickListener(this);
        rl_shopAddress.setOnClickListener(this);
        rl_shopInfo.setOnClickListener(this);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        //BACK按键
        iv_back = (ImageView) findViewById(R.id.shopvideolist_iv_back);
        //刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.shopvideolist_srl_lists);
        //视频列表控件
        rv_lists = (RecyclerView) findViewById(R.id.shopvideolist_rv_lists);
        //加载中动画
        ll_loading = (LinearLayout) findViewById(R.id.shopvideolist_ll_loading);
        // Stays visible until a list response, a token error or a no-network path hides it.
        ll_loading.setVisibility(View.VISIBLE);

        //设置 Header 为经典样式
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setBackgroundColor(Color.rgb(255, 255, 255));
        classicsHeader.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshHeader(classicsHeader);
        //设置 Footer 为经典样式
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.rgb(255, 255, 255));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(classicsFooter);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Sets the flag before initData so the request goes out for page 1 and the success
            // callback clears the old list.
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                isRefresh = true;
                //请求数据
                initData();
            }
        });
        //上拉加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            // The flag makes initData advance currentPage by one before requesting.
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //加载更多
                isLoadMore = true;
                //请求数据
                initData();
            }
        });
        // Load-more starts nearly hidden; onShopVideoListSuccess raises the footer only after a
        // full page arrives.
        refreshLayout.setFooterHeight(0.1f);

        //初始化适配器
        shopVideoListAdapter = new ShopVideoListAdapter(this, list_videos);
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        
        //创建适配器对象
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(shopVideoListAdapter);
        // Wrapping the video adapter lets the header view sit ahead of the video cells in the same
        // list.
        rv_lists.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        //设置布局管理器
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        // The span lookup reads the adapter back from rv_lists, so setAdapter must have run before
        // this line.
        mLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rv_lists.getAdapter(), mLayoutManager.getSpanCount()));
        rv_lists.setLayoutManager(mLayoutManager);
        rv_lists.setHasFixedSize(true);

        //添加头部数据
        mHeaderAndFooterRecyclerViewAdapter.addHeaderView(crrHeaderView);
        //请求数据
        initData();
        //请求店家信息
        initHeadData();
        //BACK按键点击
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads the header and list when the saved token changed while away, for example after
        // the login page opened from a collect tap.
        super.onResume();
        String newUserToken = getSharedPreferences(ConstantUtil.SPS_NAME, 0).getString(ConstantUtil.SPS_TOKEN, "");
        // On a change, the list is cleared and the page reset to 1 without setting isRefresh. The
        // next success therefore appends: a 40-item reply gives size 40 and an insert at 0 for 40
        // items.
        if(!userToken.equals(newUserToken)) {
            userToken = newUserToken;
            list_videos.clear();
            shopVideoListAdapter.notifyDataSetChanged();
            currentPage = 1;
            initData();
            initHeadData();
        }
    }

    /**
     * 请求头部视图信息
     */
    private void initHeadData() {
        // With no network the header request is skipped silently; no toast is shown.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            // 请求店家信息参数
            params.put("userToken", userToken);
            params.put("storeID", storeID);
            shopInfoByIdModel.getShopInfo(params, ShopVideoListActivity.this);
        }
    }

    /**
     * 请求视频列表数据
     */
    private void initData() {
        // currentPage moves only when a request is really sent, so an offline pull leaves it
        // unchanged.
        if (UIUtils.isNetworkAvailable()) {
            rv_lists.setVisibility(View.VISIBLE);
            // The refresh check runs before the load-more check, so with both flags set the page
            // becomes 1 and then 2.
            if (isRefresh) {
                //刷新
                currentPage = 1;
            }
            if (isLoadMore) {
                //加载更多
                currentPage++;
            }
            // 请求参数封装
            Map<String, String> params = new HashMap<String, String>();
            params.put("userToken", userToken);
            // Page numbers go out as strings; after two load-mores from page 1 this sends page=3
            // and perPage=120.
            params.put("page", currentPage + "");
            params.put("perPage", PAGECOUNT + "");
            params.put("storeID", storeID);
            //请求数据
            shopVideoListModel.getVideoList(params, ShopVideoListActivity.this);
        } else {
            //网络不可用
            ll_loading.setVisibility(View.GONE);
            // No callback will arrive offline, so the flags are cleared and the refresh or
            // load-more animation is stopped here, or it would spin forever.
            if (isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
            rv_lists.setVisibility(View.GONE);
        }
    }

    /**
     * 攔截按鍵
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through exitActivity so the exit event is posted; the method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回按钮判断
            exitActivity();
        }
        return false;
    }

    /**
     * 退出界面
     */
    public void exitActivity() {
        // inType 1 and 2 each post their own EventBus event, and any other value posts none. The
        // event is posted before finish so subscribers hear of the exit first.
        if (inType == 1) {
            EventItem activityExit = new EventItem("shopVideoList_back");
            EventBus.getDefault().post(activityExit);
        }else if (inType == 2) {
            EventItem activityExit = new EventItem("recommendVideoList_back");
            EventBus.getDefault().post(activityExit);
        }

        finish();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, covering the back button and the four header
        // targets.
        switch (view.getId()) {
            case R.id.shopvideolist_iv_back:
                //返回按钮
                exitActivity();
                break;
            case R.id.shopvideolist_ll_shoppcollect:
                //店家收藏
                if (UIUtils.isNetworkAvailable()) {
                    // Without a token the login page opens with isNotLogin set; after login,
                    // onResume sees the new token and reloads both requests.
                    if (userToken.equals("")) {
                        //跳转登录页面
                        Intent intent_login = new Intent(ShopVideoListActivity.this, LoginActivity.class);
                        intent_login.putExtra("isNotLogin", true);
                        startActivity(intent_login);
                    } else {
                        // Taps before the store info has loaded do nothing.
                        if(shopInfoItem != null) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userToken", userToken);
                            // The store id is taken from the loaded shopInfoItem, not from the
                            // storeID extra.
                            params.put("storeID", shopInfoItem.getSid());
                            // The collect flag is a string: exactly "true" sends a cancel, and any
                            // other value sends a collect. The icon changes only when the server's
                            // success callback arrives.
                            if(shopInfoItem.getCollect().equals("true")) {
                                cancelShopCollectModel.cancelCollect(params, ShopVideoListActivity.this);
                            }else{
                                collectStoreModel.collectStore(params, ShopVideoListActivity.this);
                            }
                        }
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.shopvideolist_ll_shopphone:
                //电话按钮
                if (shopInfoItem != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopInfoItem.getReceptionNumber()));
                    startActivity(dialIntent);
                }
                break;
            case R.id.shopvideolist_rl_shopaddress:
                //导航按钮
                if (UIUtils.isNetworkAvailable()) {
                    if(shopInfoItem != null) {
                        // The converter is set up with source type BD09LL, and its result tnLatLng
                        // goes only to the second map app.
                        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL);
                        // Both coordinate strings are parsed before any map app is checked.
                        LatLng desLatLng = new LatLng(Double.parseDouble(shopInfoItem.getLatitude()), Double.parseDouble(shopInfoItem.getLongitude()));
                        converter.coord(desLatLng);
                        LatLng tnLatLng = converter.convert();
                        // Map apps are tried in a fixed order by package name; the first gets the
                        // raw latitude and longitude, and the second gets the converted point.
                        if (UIUtils.checkMapAppsIsExist(this, "com.baidu.BaiduMap")) {
                            try {
                                Intent intent = new Intent();
                                // Store name and category are Uri.encode'd so spaces or '&' in
                                // them cannot break the query string.
                                intent.setData(Uri.parse("baidumap://map/marker?location=" + shopInfoItem.getLatitude() + "," + shopInfoItem.getLongitude() + "&title=" + Uri.encode(shopInfoItem.getStoreName()) + "&content=" + Uri.encode(shopInfoItem.getCategory_title()) + "&traffic=on&src=andr.baidu.openAPIdemo"));
                                startActivity(intent);
                            } catch (Exception e) {
                                // A failure to launch is reported with a toast instead of
                                // crashing.
                                UIUtils.showToast("百度地图异常");
                            }
                        } else if (UIUtils.checkMapAppsIsExist(this, "com.autonavi.minimap")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setPackage("com.autonavi.minimap");

                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=mtx&poiname=" + Uri.encode(shopInfoItem.getStoreName())
                                        + "&lat=" + tnLatLng.latitude + "&lon=" + tnLatLng.longitude + "&dev=0"));                        //将功能Scheme以URI的方式传入data
                                startActivity(intent);
                            } catch (Exception e) {
                                UIUtils.showToast("高德地图异常");
                            }
                        } else {
                            // Shown when neither map package is installed.
                            UIUtils.showToast("本机还没有安装相关地图应用");
                        }
                    }

                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.shopvideolist_rl_shopinfo:
                //店铺信息
                if (shopInfoItem != null) {
                    // Opens the store detail page for this sid, passing ishome false and an empty
                    // serial.
                    Intent shopInfoIntent = new Intent(ShopVideoListActivity.this, ShopInfoActivity.class);
                    shopInfoIntent.putExtra("sid", shopInfoItem.getSid());
                    shopInfoIntent.putExtra("ishome", false);
                    shopInfoIntent.putExtra("serial", "");
                    startActivity(shopInfoIntent);
                }
                break;
        }
    }

    /**
     * 视频列表数据请求成功
     *
     * @param data
     * @param currentPage
     */
    @Override
    public void onShopVideoListSuccess(List<VideoItem> data, int currentPage) {
        // Any list response ends the first-load spinner.
        ll_loading.setVisibility(View.GONE);
        boolean isClearNearByStoreAdapter = false;
        // A refresh discards the old items and marks the adapter for a full rebind instead of a
        // range insert.
        if (isRefresh) {
            isClearNearByStoreAdapter = true;
            list_videos.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // The page reported by the model replaces the local counter, so the next load-more adds
        // one to the page the server confirmed.
        this.currentPage = currentPage;

        // On null data nothing is appended, the footer height is left as it was, and no insert is
        // notified.
        if (data != null) {
            for (VideoItem item : data) {
                list_videos.add(item);
            }
            // The size of the page just received is compared with PAGECOUNT (120). Under 120 items,
            // the footer shrinks to 0.1 and load-more is effectively hidden. From 120 on, it shows
            // at 60.
            if (data.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60.0f);
            }
        }

        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
        } else {
            rv_lists.setVisibility(View.VISIBLE);
        }

        // The range insert starts at the old size. With 120 items already shown, a 45-item page
        // makes 165 and notifies 45 inserted at position 120.
        if (isClearNearByStoreAdapter) {
            shopVideoListAdapter.notifyDataSetChanged();
        } else {
            if (data != null) {
                shopVideoListAdapter.notifyItemRangeInserted(list_videos.size() - data.size(), data.size());
            }
        }
    }

    /**
     * 视频列表数据请求Token验证错误
     */
    @Override
    public void onShopVideoListTokenError() {
        // Ends the loading spinner and any running refresh or load-more before sending the user to
        // log in.
        ll_loading.setVisibility(View.GONE);
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // The login page opens only when the network is up; otherwise a no-network toast is shown.
        if (UIUtils.isNetworkAvailable()) {
            //跳转登录页面
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 店家信息请求成功
     * @param shopInfoItemData
     */
    @Override
    public void onShopInfoSuccess(ShopInfoItem shopInfoItemData) {
        // A null result leaves the header and shopInfoItem unchanged, so the header clicks stay
        // inactive.
        if(shopInfoItemData != null) {
            shopInfoItem = shopInfoItemData;
            tv_shopName.setText(shopInfoItem.getStoreName());
            tv_shopAddress.setText(shopInfoItem.getAddress());
            tv_shopCategory.setText(shopInfoItem.getCategory_title());
            // The per-person price is shown with a "人均￥" prefix.
            tv_shopPrice.setText("人均￥" + shopInfoItem.getCapitaConsume());
            // Uses the first facade photo, with the default user icon as the placeholder.
            UIUtils.setNetImgCicrle(this, shopInfoItem.getFacadePhoto().get(0),
                    iv_shopImg,
                    R.drawable.img_user_usericon, false);
            // The icon follows the same string test that onClick uses to choose between collect
            // and cancel.
            if(shopInfoItem.getCollect().equals("true")) {
                iv_shopCollect.setImageResource(R.drawable.img_shopinfo_collect_select);
            }else{
                iv_shopCollect.setImageResource(R.drawable.img_shopinfo_collect_default);
            }
        }
    }

    /**
     * 店家信息请求Token验证错误
     */
    @Override
    public void onShopInfoTokenError() {
        // Opens the login page when online; offline it only shows a toast.
        if (UIUtils.isNetworkAvailable()) {
            //跳转登录页面
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 取消店家收藏成功
     */
    @Override
    public void onCancelCollectSuccess() {
        // Flipping the local flag to "false" makes the next tap send a collect instead of another
        // cancel.
        UIUtils.showToast("取消收藏成功");
        if(shopInfoItem != null) {
            shopInfoItem.setCollect("false");
        }
        // The default icon is set even when shopInfoItem is null.
        iv_shopCollect.setImageResource(R.drawable.img_shopinfo_collect_default);
    }

    /**
     * 取消店家收藏Token验证错误
     */
    @Override
    public void onCancelCollectTokenError() {
        // Same handling as the other token errors: login page when online, toast when offline.
        if (UIUtils.isNetworkAvailable()) {
            //跳转登录页面
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 收藏店家成功
     */
    @Override
    public void onCollectStoreSuccess() {
        // Flipping the local flag to "true" makes the next tap send a cancel.
        UIUtils.showToast("收藏成功");
        if(shopInfoItem != null) {
            shopInfoItem.setCollect("true");
        }
        // The selected icon is set even when shopInfoItem is null.
        iv_shopCollect.setImageResource(R.drawable.img_shopinfo_collect_select);
    }

    /**
     * 收藏店家Token验证错误
     */
    @Override
    public void onCollectStoreTokenError() {
        // Opens the login page when online; offline it only shows a toast.
        if (UIUtils.isNetworkAvailable()) {
            //跳转登录页面
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
