/*
 * Runs the home screen: a map centred on the user with shop markers, a notice bar, a video banner
 * and a slide-up booking menu. Each location fix, map pan or search result becomes a reverse
 * geocode, and its position and area code request the shop list, which rebuilds the markers and
 * the cuisine filter derived from the category list fetched at creation. Network models report
 * back through the listener interfaces this class implements, and EventBus events select a cuisine
 * or move the map to a searched point. The booking menu's people, day and time wheels plus the
 * filtered shop ids form the booking request, while a fix with isRepeatLoc armed also checks for
 * an open booking and opens its screen.
 */
package com.talvotia.mtx.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.ActionActivity;
import com.talvotia.mtx.activity.HomeListActivity;
import com.talvotia.mtx.activity.HomeLoadingActivity;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.activity.MapSearchActivity;
import com.talvotia.mtx.activity.MyCouponActivity;
import com.talvotia.mtx.activity.RecommendVideoListPlayerActivity;
import com.talvotia.mtx.activity.ShopInfoActivity;
import com.talvotia.mtx.adapter.HomeMenuCategoryListAdapter;
import com.talvotia.mtx.adapter.HomeWheelAdapter;
import com.talvotia.mtx.domain.DateTimeItem;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.HomeCategoryItem;
import com.talvotia.mtx.domain.HomeShopInfoItem;
import com.talvotia.mtx.domain.HomeShopItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.AllVideoListListener;
import com.talvotia.mtx.listener.HomeApplyShopListener;
import com.talvotia.mtx.listener.HomeCategoryListListener;
import com.talvotia.mtx.listener.HomeReserveStatusListener;
import com.talvotia.mtx.listener.HomeShopInfoListener;
import com.talvotia.mtx.listener.HomeShopListListener;
import com.talvotia.mtx.listener.MyLocationListener;
import com.talvotia.mtx.listener.NoticeInfoListener;
import com.talvotia.mtx.model.AllVideoListModel;
import com.talvotia.mtx.model.HomeApplyShopModel;
import com.talvotia.mtx.model.HomeCategoryListModel;
import com.talvotia.mtx.model.HomeReserveStatusModel;
import com.talvotia.mtx.model.HomeShopInfoModel;
import com.talvotia.mtx.model.HomeShopListModel;
import com.talvotia.mtx.model.NoticeInfoModel;
import com.talvotia.mtx.model.impl.AllVideoListModelImpl;
import com.talvotia.mtx.model.impl.HomeApplyShopModelImpl;
import com.talvotia.mtx.model.impl.HomeCategoryListModelImpl;
import com.talvotia.mtx.model.impl.HomeReserveStatusModelImpl;
import com.talvotia.mtx.model.impl.HomeShopInfoModelImpl;
import com.talvotia.mtx.model.impl.HomeShopListModelImpl;
import com.talvotia.mtx.model.impl.NoticeInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.FlyBanner;
import com.wx.wheelview.widget.WheelView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for view clicks, map and marker taps and every model callback,
 * so each model call passes HomeFragment.this and its answer lands in one of the on...Success or
 * ...TokenError methods further down.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener,
        HomeShopListListener,//获取商家列表监听类
        HomeCategoryListListener,//获取全部商家分类监听类
        HomeApplyShopListener,//预定商家监听类
        HomeReserveStatusListener,//获取是否有预约订单状态监听类
        HomeShopInfoListener,//获取选中商家信息监听类
        AllVideoListListener,//获取全部视频列表监听类
        NoticeInfoListener {//公告信息监听类

    private TextView tv_noticeInfo;//公告信息
    private RelativeLayout rl_noticeInfo;//公告布局
    /**
     * Created anew in each onResume and cancelled and nulled in onPause, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer noticeInfoTimer;//公告信息定时器

    private TextureMapView mMapView;//百度地图控件
    private BaiduMap mBaiduMap = null;//管理类
    /**
     * Replaced on every startMapLocation run; onDestroy stops whichever client is current.
     */
    public LocationClient mLocationClient = null;//定位类
    private MyLocationListener myListener;//定位监听类

    /**
     * Shared by location fixes, map pans and search results; geoCoderResultListener turns each
     * reverse-geocode answer into a shop-list request, so no caller asks for shops directly.
     */
    private GeoCoder mSearch;

    private ClusterManager mClusterManager;//聚合显示管理类
    /**
     * The map centre that bookings are placed at; set by a fix, by requestCenterPos and by the
     * relocate button, and it must be non-null before the submit button sends a booking.
     */
    private LatLng centerLocInfo;//手机中心位置
    /**
     * Filled by onReserveStatusSuccess and passed as the centre to the waiting or list screen of
     * the open booking.
     */
    private LatLng existOrderLocInfo;//已存在订单的位置
    /**
     * Null until the first fix of types 61, 161, 66 or 68; it is the origin of every distance
     * shown on this screen.
     */
    private LatLng myLocInfo;//当前位置
    /**
     * Cleared by the first failed fix, so the failure toast appears once per fragment and later
     * failures are only logged.
     */
    private boolean isFirstLocationError = true;//是否第一次定位失败
    /**
     * While true, the next good fix runs the reverse geocode and the open-booking check, then
     * clears it; onCreate starts it true and the relocate button and onResume re-arm it.
     */
    private boolean isRepeatLoc = true;//是否重新定位

    /**
     * Decides both the submit button's label, through initIsExistOrder, and whether pressing it
     * sends a new booking or reopens the existing one.
     */
    private boolean isExistOrder = false;//当前用户是否存在未完成的订单
    /**
     * 1 routes the open booking to HomeLoadingActivity; onReserveStatusSuccess maps every other
     * server status to 2, which routes to HomeListActivity.
     */
    private int existOrderStatus = 1;//当前用户未完成订单的状态
    private int existOrderLoadingNum = 0;//当前用户未完成订单的等位数
    private String userToken;//用户Token值
    /**
     * Cancelled and nulled in onPause, and by the EXIST_ORDER_UPDATE_CODE message in
     * updateHandler.
     */
    private Timer existOrderTimer;
    private Timer existOrderLoadingNumTimer;
    /**
     * Message codes for updateHandler; the two cases there switch on these values.
     */
    private final int EXIST_ORDER_UPDATE_CODE = 2001;//存在订单更新编码
    private final int UPDATE_RESERVE_STATUS_CODE = 2002;//更新预定状态编码

    //变量
    private int boxNum = 4;//包间人数，默认全部
    /**
     * Sent as dishName with a booking; the category event sets it to the chosen title and
     * resetBoxViewStatus returns it to the all-cuisines label.
     */
    private String dishName = "全部菜系";//选中的菜系名称
    /**
     * Overwritten with the city of each good fix and handed to MapSearchActivity as the "city"
     * extra.
     */
    private String defCity = "上海";//当前默认城市名称

    //数据模型
    private HomeShopListModel homeShopListModel;
    private HomeCategoryListModel homeCategoryListModel;
    private HomeShopInfoModel homeShopInfoModel;
    private HomeApplyShopModel homeApplyShopModel;
    private HomeReserveStatusModel homeReserveStatusModel;
    private NoticeInfoModel noticeInfoModel;
    private AllVideoListModel allVideoListModel;

    /**
     * When on, the three room-type buttons and the cuisine list are shown; switching it off
     * through resetBoxViewStatus also restores the full marker set.
     */
    private boolean isBoxOpen = false;//包间类型switch，默认关闭

    //地图Marker集合
    private List<Marker> list_markers;
    //商家分类列表
    private List<HomeCategoryItem> list_allCategory;//全部分类提取出来
    /**
     * Given to homeMenuCategoryListAdapter at creation and changed only in place with clear and
     * add, followed by notifyDataSetChanged; after each rebuild index 0 holds the all-cuisines
     * entry with id "0".
     */
    private List<HomeCategoryItem> list_category;
    //视频集合
    private List<VideoItem> list_videos;
    //商家集合
    private List<HomeShopItem> list_shops;
    //菜系筛选后的商家集合
    private List<HomeShopItem> list_selectShops;

    //人数、日期、时间集合
    private List<DateTimeItem> list_peoplenums;
    private List<DateTimeItem> list_weekTimes;
    private List<DateTimeItem> list_hourTimes;
    private List<DateTimeItem> list_allHourTimes;

    //顶层布局控件
    private TextView tv_reserve;//预定控件
    private TextView tv_scrollDistance;//滑动更改中心位置距离
    private ImageView iv_repeatLoc;//重新定位控件
    private ImageView iv_coupon;//我的优惠券控件
    private ImageView iv_action;//活动报名控件

    //预定时滑出来的控件
    private RelativeLayout rl_menu;//整体布局
    private View v_outside;//外部点击消失区域
    private ImageView iv_boxswitch;//包间selectswitch控件
    private RelativeLayout rl_search;//头部搜索位置框
    private RecyclerView rv_menu_category;//商家分类列表控件
    private TextView tv_box_all;//不限包间人数
    private TextView tv_box_box;//包间人数
    private TextView tv_box_hall;//大厅人数
    private TextView tv_menu_reserve;//预定控件

    private ImageView iv_close;//关闭整个预定选项

    private TextView tv_people;//已选人数
    private TextView tv_week;//预定日期
    private TextView tv_hour;//时分信息

    //滚动选择器
    private WheelView wv_people;
    private WheelView wv_week;
    private WheelView wv_time;

    //是否搜索回调
    private boolean isSearchBack = false;

    private RelativeLayout rl_videos;
    private FlyBanner vp_videos;

    //适配器
    private HomeMenuCategoryListAdapter homeMenuCategoryListAdapter;

    /**
     * The map SDK is initialised before setContentView inflates the layout containing the
     * TextureMapView, which needs the initialised SDK; models and lists are created before
     * initView because the adapter and location callbacks use them.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.fragment_home);

        //本地读取token
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(ConstantUtil.SPS_NAME,Context.MODE_PRIVATE);
        // An empty string stands for a user who is not logged in; later checks compare the token
        // against "".
        userToken = sharedPreferences.getString(ConstantUtil.SPS_TOKEN,"");

        homeShopListModel = new HomeShopListModelImpl();
        homeCategoryListModel = new HomeCategoryListModelImpl();
        homeShopInfoModel = new HomeShopInfoModelImpl();
        homeApplyShopModel = new HomeApplyShopModelImpl();
        homeReserveStatusModel = new HomeReserveStatusModelImpl();
        noticeInfoModel = new NoticeInfoModelImpl();
        allVideoListModel = new AllVideoListModelImpl();

        list_markers = new ArrayList<>();
        list_shops = new ArrayList<>();
        list_selectShops = new ArrayList<>();
        list_allCategory = new ArrayList<>();
        list_category = new ArrayList<>();
        list_videos = new ArrayList<>();

        // A selected all-cuisines entry with id "0" so the menu has an item before any categories
        // arrive; selectShopByCategoryId treats "0" as no filter.
        HomeCategoryItem homeCategoryItem = new HomeCategoryItem();
        homeCategoryItem.setCategoryId("0");
        homeCategoryItem.setTitle("全部菜系");
        homeCategoryItem.setIsSelect("true");
        list_category.add(homeCategoryItem);
        // Without a network the category list is never requested, list_allCategory stays empty,
        // and each shop list then yields only the all-cuisines entry.
        if (UIUtils.isNetworkAvailable()){
            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            homeCategoryListModel.getCategoryList(map,HomeFragment.this);
        }
        initView();
    }

    /**
     * onStart runs on every return to the foreground while only onDestroy unregisters, so the
     * isRegistered guard keeps a second register call from being made.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem event) {
        // pos indexes list_category; an out-of-range index is ignored, otherwise exactly one entry
        // ends up selected, its title becomes dishName and the markers are refiltered by its
        // category id.
        if (event.getMsg().equals("home_menu_category")){
            int position = event.getPos();
            if (position < list_category.size()){
                for (HomeCategoryItem item:list_category){
                    item.setIsSelect("false");
                }
                list_category.get(position).setIsSelect("true");
                homeMenuCategoryListAdapter.notifyDataSetChanged();
                dishName = list_category.get(position).getTitle();
                selectShopByCategoryId(list_category.get(position).getCategoryId());
            }
        }else if (event.getMsg().equals("mapsearch_loc")){
            isSearchBack = true;
            String lat = event.getId();
            String lon = event.getHint();
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build());
            mBaiduMap.setMapStatus(mapStatus);
            // Called directly so the distance label and shop list follow the searched point at
            // once.
            requestCenterPos(latLng);
        }
    }

    /**
     * Binds views, then builds the cuisine list, booking wheels, video banner and location in that
     * order; listeners are attached last, after startMapLocation has configured the map.
     */
    private void initView() {
        tv_reserve = (TextView) findViewById(R.id.fragment_home_tv_reserve);
        tv_scrollDistance = (TextView) findViewById(R.id.fragment_home_tv_scrolldistance);
        iv_repeatLoc = (ImageView) findViewById(R.id.fragment_home_iv_repeatlocation);
        rl_noticeInfo = (RelativeLayout) findViewById(R.id.fragment_home_rl_noticeinfo);
        tv_noticeInfo = (TextView) findViewById(R.id.fragment_home_tv_noticeinfo);
        iv_coupon = (ImageView) findViewById(R.id.fragment_home_iv_coupon);
        iv_action = (ImageView) findViewById(R.id.fragment_home_iv_action);
        rl_menu = (RelativeLayout) findViewById(R.id.fragment_home_rl_menu);
        v_outside = findViewById(R.id.fragment_home_menu_outside);
        iv_close = (ImageView) findViewById(R.id.fragment_home_menu_iv_close);
        tv_people = (TextView) findViewById(R.id.fragment_home_menu_tv_people);
        tv_week = (TextView) findViewById(R.id.fragment_home_menu_tv_week);
        tv_hour = (TextView) findViewById(R.id.fragment_home_menu_tv_time);
        wv_people = (WheelView) findViewById(R.id.fragment_home_menu_wv_people);
        wv_week = (WheelView) findViewById(R.id.fragment_home_menu_wv_week);
        wv_time = (WheelView) findViewById(R.id.fragment_home_menu_wv_time);
        iv_boxswitch = (ImageView) findViewById(R.id.fragment_home_menu_iv_boxswitch);
        tv_box_all = (TextView) findViewById(R.id.fragment_home_menu_tv_box_all);
        tv_box_box = (TextView) findViewById(R.id.fragment_home_menu_tv_box_box);
        tv_box_hall = (TextView) findViewById(R.id.fragment_home_menu_tv_box_hall);
        tv_menu_reserve = (TextView) findViewById(R.id.fragment_home_menu_tv_reserve);
        rl_search = (RelativeLayout) findViewById(R.id.fragment_home_rl_search);
        rv_menu_category = (RecyclerView) findViewById(R.id.fragment_home_menu_rv_category);
        rl_videos = (RelativeLayout) findViewById(R.id.fragment_home_rl_videos);
        vp_videos = (FlyBanner) findViewById(R.id.fragment_home_vp_videos);
        mMapView = (TextureMapView) findViewById(R.id.fragment_home_map_mapview);

        // Every later map call goes through this BaiduMap; it is obtained once and kept for the
        // fragment's life.
        mBaiduMap = mMapView.getMap();

        // A TextView only runs a marquee ellipsize while selected, so this lets the notice text
        // scroll if the layout asks for a marquee.
        tv_noticeInfo.setSelected(true);

        // Created before startMapLocation, because the first armed fix calls reverseGeoCode on it.
        mSearch = GeoCoder.newInstance();

        homeMenuCategoryListAdapter = new HomeMenuCategoryListAdapter(getContext(),list_category);
        //设置列表
        rv_menu_category.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The cuisine tags scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_menu_category.setLayoutManager(linearLayoutManager);
        rv_menu_category.setAdapter(homeMenuCategoryListAdapter);

        //初始化菜单页
        initMenuData();

        //初始化视频列表
        initVideoData();

        //地图初始化（定位、图标）
        startMapLocation();

        // Reverse-geocode answers go to geoCoderResultListener, which turns them into shop
        // requests.
        mSearch.setOnGetGeoCodeResultListener(geoCoderResultListener);
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        iv_repeatLoc.setOnClickListener(this);
        tv_reserve.setOnClickListener(this);
        iv_coupon.setOnClickListener(this);
        iv_action.setOnClickListener(this);
        v_outside.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_boxswitch.setOnClickListener(this);
        tv_box_all.setOnClickListener(this);
        tv_box_box.setOnClickListener(this);
        tv_box_hall.setOnClickListener(this);
        tv_menu_reserve.setOnClickListener(this);
        rl_search.setOnClickListener(this);
    }

    /**
     * The request uses the last coordinates stored by a fix, or ConstantUtil's defaults when none
     * has been stored yet; it asks for page 1 with 30 per page, of which onAllVideoListSuccess
     * keeps ten.
     */
    private void initVideoData() {
        if (UIUtils.isNetworkAvailable()) {
            SharedPreferences locPreferences = getContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
            String lat = locPreferences.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
            String lon = locPreferences.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("longitude", lon);//经度
            map.put("latitude", lat);//纬度
            map.put("page", "1");//页码
            map.put("perPage", "30");//每页条数
            map.put("type", "1");//类别
            map.put("recommend", "2");//是否推荐
            allVideoListModel.getAllVideoList(map, this);
        } else {
            // With no network nothing is requested and the banner keeps whatever it showed before.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Called after each change of isExistOrder so the submit button's label matches it.
     */
    private void initIsExistOrder() {
        if (isExistOrder) {
            tv_menu_reserve.setText("订 座 进 行 中");
        } else {
            tv_menu_reserve.setText("订  座");
        }
    }

    /**
     * Runs again on each relocate tap, and each run stops the previous LocationClient, then creates
     * and starts a new one with a new listener.
     */
    private void startMapLocation() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);//设置所有手势可用
        uiSettings.setCompassEnabled(false);//指南针
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(1);//地图类型
        // Each run resets the zoom to level 15, so the relocate button also undoes any zooming.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));//初始化地图缩放级别
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The own-location icon is the map_trans_location drawable passed through UIUtils.zoomImg
        // with 64 and 100.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_trans_location), 64, 100));
        // NORMAL mode keeps the map from following the user; the false argument turns off
        // direction display for the location icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
        // Only the finish callback of this listener does work, so a pan triggers one shop request
        // when it ends.
        mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);

        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }

        myListener = new MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                super.onReceiveLocation(location);
                // Location callbacks can arrive with a null location, so both the location and the
                // map are checked before use.
                if (location != null && mBaiduMap != null) {
                    int locType = location.getLocType();
                    // Only these four location type codes count as a fix; any other code takes the
                    // failure branch and leaves myLocInfo unchanged.
                    if (locType == 61 || locType == 161 || locType == 66 || locType == 68) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        float radius = location.getRadius();
                        defCity = location.getCity();
                        MyLocationData locData = new MyLocationData.Builder()
                                .direction(100).latitude(latitude)
                                .longitude(longitude).build();
                        mBaiduMap.setMyLocationData(locData);
                        myLocInfo = new LatLng(latitude, longitude);
                        //把经纬度存储到本地sp中,供其他位置使用
                        SharedPreferences locPreferences = getApplicationContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
                        SharedPreferences.Editor locEditor = locPreferences.edit();
                        locEditor.putString(ConstantUtil.SPS_LOC_LAT, UIUtils.setLatLngDecimal(latitude+""));
                        locEditor.putString(ConstantUtil.SPS_LOC_LON, UIUtils.setLatLngDecimal(longitude+""));
                        locEditor.apply();
                        // Each good fix recentres both the stored centre and the visible map on
                        // the user.
                        centerLocInfo = myLocInfo;
                        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(myLocInfo).build());
                        mBaiduMap.setMapStatus(mapStatus);
                        // The flag is cleared before the request, so later fixes only move the map
                        // until something re-arms it.
                        if (myLocInfo != null && isRepeatLoc){
                            isRepeatLoc = false;
                            requestBaiduReserseGeoCode(myLocInfo);
                        }
                    } else {
                        // The failure toast shows once; every failure is logged under the
                        // "locationError" tag.
                        if (isFirstLocationError) {
                            isFirstLocationError = false;
                            UIUtils.showToast("获取位置信息失败，请稍后重试");
                        }
                        Log.e("locationError", "获取位置信息失败，请稍后重试");
                    }
                }
            }
        };

        // The new client is built on the application context, and the listener is registered and
        // the options set before start() is called.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        setLocationOptions();
        mLocationClient.start();
    }

    /**
     * Shows the distance from the user's fix to the new centre, truncated to whole metres, then
     * looks up shops there. The open-booking check stays with the location fix, so a pan does not
     * reopen the booking's screen.
     */
    private void requestCenterPos(LatLng centerLocInfo) {
        this.centerLocInfo = centerLocInfo;
        if (this.centerLocInfo != null) {
            // The cast truncates, so 0.7 m shows "0m" and 1234.9 m hands 1234 to
            // UIUtils.formatDistance.
            if ((int) DistanceUtil.getDistance(myLocInfo, this.centerLocInfo) == 0) {
                tv_scrollDistance.setText("0m");
            } else {
                tv_scrollDistance.setText(UIUtils.formatDistance((int) DistanceUtil.getDistance(myLocInfo, this.centerLocInfo)));
            }
            if (UIUtils.isNetworkAvailable()) {
                // The shop list is requested from the geocode callback, so nothing is fetched here
                // when the network is down.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(this.centerLocInfo).newVersion(1));
            }
        }
    }

    /**
     * Options are set before mLocationClient.start() in startMapLocation, so they hold for this
     * run's fix.
     */
    private void setLocationOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll gives coordinates in the map's own system, so fixes can be drawn and stored
        // without conversion.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for one fix per start(), so a fresh position needs a restart,
        // which startMapLocation does.
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(true);
        // 5 * 60 * 1000 gives 300000 ms, five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        // Address data is requested so that location.getCity() can fill defCity.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Rebuilds list_selectShops from list_shops, where "0" keeps every shop and any other id keeps
     * shops whose category id equals it exactly, then clears the map and redraws one marker per
     * kept shop.
     */
    private void selectShopByCategoryId(String categoryId) {
        list_selectShops.clear();
        if (categoryId.equals("0")) {
            for (HomeShopItem item : list_shops) {
                list_selectShops.add(item);
            }
        } else {
            for (int i = 0; i < list_shops.size(); i++) {
                if (list_shops.get(i).getCategoryID().equals(categoryId)) {
                    list_selectShops.add(list_shops.get(i));
                }
            }
        }
        // Clearing the map removes every overlay, so list_markers is emptied with it and refilled
        // below to stay one entry per drawn marker.
        mBaiduMap.clear();
        list_markers.clear();
        for (int i = 0; i < list_selectShops.size(); i++) {
            // Shop coordinates come as strings; Double.parseDouble throws on a shop whose latitude
            // or longitude is not a number.
            LatLng latLng = new LatLng(Double.parseDouble(list_selectShops.get(i).getLatitude()), Double.parseDouble(list_selectShops.get(i).getLongitude()));
            // A fresh icon of 38 by 42 dp is made for each marker; getShopinfoSuccess swaps in the
            // larger selected icon.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_shoploction), UIUtils.dip2px(38), UIUtils.dip2px(42)));
            MarkerOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmap).animateType(MarkerOptions.MarkerAnimateType.none);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            // The shop travels with its marker so a tap can find its store id without a lookup.
            bundle.putParcelable("markerinfo", list_selectShops.get(i));
            marker.setExtraInfo(bundle);
            list_markers.add(marker);
        }
    }

    /**
     * Stops location updates and frees the map view and geocoder; the EventBus unregister pairs
     * with the register in onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        mMapView.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The token is read again because login or logout can happen on other screens; a changed token
     * reloads the videos for the new user.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(ConstantUtil.SPS_NAME,Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(ConstantUtil.SPS_TOKEN,"");
        // TextureMapView needs its onResume, onPause and onDestroy called from the host's matching
        // callbacks.
        mMapView.onResume();
        if (!userToken.equals(token)){
            userToken = token;
            list_videos.clear();
            initVideoData();
        }
        // Re-arming here makes the next good fix repeat the geocode and open-booking check, except
        // after a search result has moved the map.
        if (UIUtils.isNetworkAvailable() && !isSearchBack){
            isRepeatLoc = true;
        }
        // The task first runs immediately, then every 600000 ms, ten minutes; TimerTask.run
        // executes on the Timer's own thread, so initNoticeInfoData is called off the main thread.
        noticeInfoTimer = new Timer();
        noticeInfoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                initNoticeInfoData();
            }
        },0,600000);
    }

    /**
     * Only the token is sent; onNoticeInfoSuccess shows or hides the notice bar from the answer.
     */
    private void initNoticeInfoData() {
        Map<String,String> map = new HashMap<>();
        map.put("userToken",userToken);
        noticeInfoModel.getNoticeInfo(map,HomeFragment.this);
    }

    /**
     * Each timer is cancelled and nulled, so a later onPause skips it and onResume builds a fresh
     * notice timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (existOrderTimer != null) {
            existOrderTimer.cancel();
            existOrderTimer = null;
        }
        if (existOrderLoadingNumTimer != null) {
            existOrderLoadingNumTimer.cancel();
            existOrderLoadingNumTimer = null;
        }
        if (noticeInfoTimer != null){
            noticeInfoTimer.cancel();
            noticeInfoTimer = null;
        }
    }

    /**
     * The two guards are independent: the geocode needs only a network, while the open-booking
     * check also needs a logged-in user, so a guest never reaches onReserveStatusSuccess.
     */
    private void requestBaiduReserseGeoCode(LatLng loc) {
        if (UIUtils.isNetworkAvailable()) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(loc).newVersion(1));
        }
        if (UIUtils.isNetworkAvailable() && !userToken.equals("")){
            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            homeReserveStatusModel.getReserveStatus(map,HomeFragment.this);
        }
    }

    /**
     * Forward geocoding is never requested here, so only the reverse callback does work.
     */
    OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (null != geoCodeResult && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            //纬度、经度、行政区划编码
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (UIUtils.isNetworkAvailable()) {
                    // Locale.US symbols keep the decimal point a dot on every device, and six
                    // places round a latitude such as 31.2304162 to "31.230416".
                    DecimalFormat decimalFormat = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
                    Map<String, String> infoMap = new HashMap<>();
                    infoMap.put("latitude", decimalFormat.format(result.getLocation().latitude));
                    infoMap.put("longitude", decimalFormat.format(result.getLocation().longitude));
                    // The area code is turned into a string by concatenation; the position sent is
                    // the one in the result, not the one requested.
                    infoMap.put("adcode",result.getAdcode()+"");
                    requestCenterShopInfoList(infoMap);
                }
            }
        }
    };

    //地图拖动结束后以新的中心位置重新请求
    BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        // Start and in-progress callbacks stay empty so a drag produces no requests until it ends.
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The final map target becomes the new centre.
            LatLng centerLocInfo = mapStatus.target;
            requestCenterPos(centerLocInfo);
        }
    };

    /**
     * The token is added to the geocode's map; the answer comes back in onShopListSuccess or
     * onShopListTokenError.
     */
    private void requestCenterShopInfoList(Map<String, String> infoMap) {
        infoMap.put("userToken",userToken);
        homeShopListModel.getShopList(infoMap, HomeFragment.this);
    }

    /**
     * One shared default icon is set on every current marker, undoing the larger selected icon
     * from getShopinfoSuccess.
     */
    private void resetDefaultMarkerIcon() {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_shoploction), UIUtils.dip2px(38), UIUtils.dip2px(42)));
        for (int i = 0; i < list_markers.size(); i++) {
            list_markers.get(i).setIcon(bitmap);
        }
    }

    /**
     * UNSPECIFIED measure specs let the view take its wanted size, layout places it at 0,0, and
     * the drawing cache is copied into a new Bitmap that is returned.
     */
    private Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        return bitmap;
    }

    /**
     * Runs from initView and on every opening of the booking menu, so the offered days and times
     * follow the current clock.
     */
    private void initMenuData() {
        if (list_peoplenums != null) {
            list_peoplenums.clear();
        } else {
            list_peoplenums = new ArrayList<>();
        }
        // Ninety-nine entries whose time field holds the index 0 to 98 and whose label is one
        // more, so i = 0 shows "1人"; the submit code strips the last character to get the count
        // back.
        for (int i = 0; i < 99; i++) {
            DateTimeItem dateTimeItem = new DateTimeItem();
            dateTimeItem.setTime(i);
            dateTimeItem.setShowTime((i + 1) + "人");
            list_peoplenums.add(dateTimeItem);
        }

        if (list_weekTimes != null) {
            list_weekTimes.clear();
        } else {
            list_weekTimes = new ArrayList<>();
        }

        // todayStart is local midnight today; calend keeps the current time.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        Calendar calend = Calendar.getInstance();

        // The earliest bookable moment is 45 minutes from now.
        long curTime = calend.getTimeInMillis() + 45 * 60 * 1000;
        // The last bookable slot today is 23:30, 23.5 hours after midnight.
        long endTime = todayStart.getTimeInMillis() + 23 * 1000 * 60 * 60 + 30 * 60 * 1000;

        // Today is offered only while now + 45 min is before 23:30, that is before 22:45; at 22:50
        // curTime is 23:35, so the seven days run from tomorrow instead.
        if (curTime < endTime) {
            for (int i = 0; i < 7; i++) {
                DateTimeItem dateTimeItem = new DateTimeItem();
                // i is at most 7, and 1000 * 60 * 60 * 24 * 7 is 604800000, which still fits in an
                // int.
                dateTimeItem.setTime(todayStart.getTimeInMillis() + 1000 * 60 * 60 * 24 * i);
                dateTimeItem.setShowTime(UIUtils.date2Str(dateTimeItem.getTime(), "MM-dd ") + UIUtils.getCurrentDayofWeek(dateTimeItem.getTime()));
                list_weekTimes.add(dateTimeItem);
            }
        } else {
            for (int i = 1; i < 8; i++) {
                DateTimeItem dateTimeItem = new DateTimeItem();
                dateTimeItem.setTime(todayStart.getTimeInMillis() + 1000 * 60 * 60 * 24 * i);
                dateTimeItem.setShowTime(UIUtils.date2Str(dateTimeItem.getTime(), "MM-dd ") + UIUtils.getCurrentDayofWeek(dateTimeItem.getTime()));
                list_weekTimes.add(dateTimeItem);
            }
        }
        if (list_hourTimes != null) {
            list_hourTimes.clear();
        } else {
            list_hourTimes = new ArrayList<>();
        }

        if (list_allHourTimes != null) {
            list_allHourTimes.clear();
        } else {
            list_allHourTimes = new ArrayList<>();
        }

        int[] hours = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        long nextTime = 0;
        // A nextTime of 0 lets every slot pass the filter below when today is not offered.
        if (curTime < endTime) {
            nextTime = curTime;
        } else {
            nextTime = 0;
        }
        for (int i = 0; i < hours.length; i++) {
            // cal is the same object as calend, so it is moved to each slot time; curTime was
            // taken before this loop and is unaffected.
            Calendar cal = calend;
            cal.set(Calendar.HOUR_OF_DAY, hours[i]);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            DateTimeItem dateTimeItem = new DateTimeItem();
            dateTimeItem.setTime(cal.getTimeInMillis());
            dateTimeItem.setShowTime(UIUtils.date2Str(cal.getTimeInMillis(), "HH:mm"));
            list_allHourTimes.add(dateTimeItem);
            // Slots before the earliest bookable moment are left out of today's list: at 18:10,
            // curTime is 18:55 and today starts at 19:00.
            if (cal.getTimeInMillis() >= nextTime) {
                list_hourTimes.add(dateTimeItem);
            }

            // The same Calendar is moved to half past, giving the second slot of each hour and 48
            // slots in all from 00:00 to 23:30.
            cal.set(Calendar.MINUTE, 30);
            DateTimeItem dateTimeItem2 = new DateTimeItem();
            dateTimeItem2.setTime(cal.getTimeInMillis());
            dateTimeItem2.setShowTime(UIUtils.date2Str(cal.getTimeInMillis(), "HH:mm"));
            list_allHourTimes.add(dateTimeItem2);
            if (cal.getTimeInMillis() >= nextTime) {
                list_hourTimes.add(dateTimeItem2);
            }
        }
        // Each day label maps to its time labels: the first day gets today's remaining slots and
        // the rest get all 48; the labels contain the month and day, so the seven keys differ.
        HashMap<String,List<String>> datas = new HashMap<>();
        List<String> todaysList = new ArrayList<>();
        List<String> otherList = new ArrayList<>();
        for (DateTimeItem item :list_hourTimes){
            todaysList.add(item.getShowTime());
        }
        for (DateTimeItem item :list_allHourTimes){
            otherList.add(item.getShowTime());
        }

        for (int i = 0; i < list_weekTimes.size(); i++) {
            if (i == 0) {
                datas.put(list_weekTimes.get(i).getShowTime(), todaysList);
            } else {
                datas.put(list_weekTimes.get(i).getShowTime(), otherList);
            }
        }
        initMenuAdapter(datas);
    }

    /**
     * Sets up the three wheels with one shared style, three visible rows and no looping, then
     * joins the day wheel to the time wheel so the time data follows the chosen day.
     */
    private void initMenuAdapter(HashMap<String, List<String>> datas) {
        wv_people.setWheelAdapter(new HomeWheelAdapter(getContext()));
        List<String> list_peopleStr = new ArrayList<>();
        for (DateTimeItem item : list_peoplenums) {
            list_peopleStr.add(item.getShowTime());
        }
        wv_people.setWheelData(list_peopleStr);
        wv_people.setWheelSize(3);
        // Selection 1 picks the second label, two people.
        wv_people.setSelection(1);
        wv_people.setVisibility(View.VISIBLE);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.rgb(51,51,51);
        style.textColor = Color.rgb(0x99,0x99,0x99);
        style.selectedTextZoom = 1.06f;
        wv_people.setStyle(style);
        wv_people.setLoop(false);
        wv_people.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // The people text is followed by a full-width comma because the day and time texts
                // follow it.
                tv_people.setText(o.toString() + "，");
            }
        });
        wv_week.setWheelAdapter(new HomeWheelAdapter(getContext()));
        List<String> list_weekStr = new ArrayList<>();
        for (DateTimeItem item : list_weekTimes) {
            list_weekStr.add(item.getShowTime());
        }
        wv_week.setWheelData(list_weekStr);
        wv_week.setWheelSize(3);
        wv_week.setSelection(0);
        wv_week.setVisibility(View.VISIBLE);
        wv_week.setStyle(style);
        wv_week.setLoop(false);
        wv_week.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                // position indexes list_weekTimes, which is the same list the day wheel was filled
                // from.
                String timeDate = UIUtils.date2Str(list_weekTimes.get(position).getTime(), "MM月dd日 ") + UIUtils.getCurrentDayofWeek(list_weekTimes.get(position).getTime());
                tv_week.setText(timeDate + "，");
                // On the first day the wheel moves to today's "10:00" slot if it is still offered,
                // else to index 0, the earliest remaining slot; on later days index 20 is 10:00,
                // since slot 2 * 10 is 10:00 in the 48-slot list.
                if (position == 0) {
                    int selectTime = 0;
                    for (int i = 0;i < list_hourTimes.size();i++){
                        if (list_hourTimes.get(i).getShowTime().equals("10:00")){
                            selectTime = i;
                        }
                    }
                    wv_time.setSelection(selectTime);
                    wv_time.setVisibility(View.VISIBLE);
                } else {
                    wv_time.setSelection(20);
                    wv_time.setVisibility(View.VISIBLE);
                }
            }
        });

        wv_time.setWheelAdapter(new HomeWheelAdapter(getContext()));
        // The time wheel starts with the data for the day wheel's current selection, set to 0 just
        // above.
        wv_time.setWheelData(datas.get(list_weekTimes.get(wv_week.getSelection()).getShowTime()));
        wv_time.setSelection(0);
        wv_time.setVisibility(View.VISIBLE);

        wv_time.setWheelSize(3);
        wv_time.setStyle(style);
        wv_time.setLoop(false);
        wv_time.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                tv_hour.setText(o.toString());
            }
        });
        // After joining, picking a day fills the time wheel from datas under that day's label,
        // which is why datas is keyed by the same labels as the day wheel.
        wv_week.join(wv_time);
        wv_week.joinDatas(datas);
    }

    /**
     * Callers reset all three buttons to the default background and then highlight the one
     * matching boxNum.
     */
    private void resetBoxViewBg() {
        tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_default);
        tv_box_box.setBackgroundResource(R.drawable.img_shopreserve_box_default);
        tv_box_hall.setBackgroundResource(R.drawable.img_shopreserve_box_default);
    }

    /**
     * Returns the menu to its defaults: switch off, filters hidden, the all-cuisines entry at
     * index 0 selected, boxNum 4 and its button highlighted.
     */
    private void resetBoxViewStatus() {
        isBoxOpen = false;
        iv_boxswitch.setImageResource(R.drawable.img_tab_home_switch_off);
        rv_menu_category.setVisibility(View.GONE);
        tv_box_all.setVisibility(View.GONE);
        tv_box_box.setVisibility(View.GONE);
        tv_box_hall.setVisibility(View.GONE);

        dishName = "全部菜系";
        for (HomeCategoryItem item:list_category){
            item.setIsSelect("false");
        }
        list_category.get(0).setIsSelect("true");
        homeMenuCategoryListAdapter.notifyDataSetChanged();

        boxNum = 4;//包间人数，默认全部
        resetBoxViewBg();
        tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_select);
    }

    /**
     * Deduplicates by title, keeping the first item of each, then refills list_category behind a
     * new selected all-cuisines entry; it is called with list_category itself, so mList must be
     * built before list_category is cleared.
     */
    private void filterCategoryList(List<HomeCategoryItem> list) {
        List<HomeCategoryItem> mList = new ArrayList<>();
        HashMap<String, String> temp = new HashMap<>();
        for (HomeCategoryItem item : list) {
            // Null items and items with a null title are dropped.
            if (item == null) {
                continue;
            }
            String title = item.getTitle();
            if (title != null) {
                // An unseen title gives null from the map; a title that is empty or only spaces is
                // stored as itself and still reads as blank, so every such item is kept.
                if (StringUtils.isBlank(temp.get(title))) {
                    temp.put(title, title);
                    mList.add(item);
                }
            }
        }
        temp.clear();

        list_category.clear();
        for (HomeCategoryItem homeCategoryItem:mList){
            // Every kept entry is unselected so only the new all-cuisines entry shows as chosen.
            homeCategoryItem.setIsSelect("false");
            list_category.add(homeCategoryItem);
        }
        //手动添加全部分类
        HomeCategoryItem categoryItem = new HomeCategoryItem();
        categoryItem.setCategoryId("0");
        categoryItem.setTitle("全部菜系");
        categoryItem.setIsSelect("true");
        list_category.add(0,categoryItem);
        homeMenuCategoryListAdapter.notifyDataSetChanged();
    }

    /**
     * One handler for every clickable view, dispatched on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_home_iv_action:
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(getContext(), ActionActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.fragment_home_iv_coupon:
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(getContext(), MyCouponActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            // The restart delivers its fix later, so this uses the previous fix: with
            // centerLocInfo set to myLocInfo the distance is 0 and the label reads "0m"; without a
            // previous fix only a toast is shown.
            case R.id.fragment_home_iv_repeatlocation:
                if (UIUtils.isNetworkAvailable()) {
                    isRepeatLoc = true;
                    startMapLocation();
                    if (myLocInfo != null) {
                        centerLocInfo = myLocInfo;
                        if ((int) DistanceUtil.getDistance(myLocInfo, centerLocInfo) == 0) {
                            tv_scrollDistance.setText("0m");
                        } else {
                            tv_scrollDistance.setText(UIUtils.formatDistance((int) DistanceUtil.getDistance(myLocInfo, centerLocInfo)));
                        }
                    } else {
                        UIUtils.showToast("定位失败，请稍后重试");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.fragment_home_rl_search:
                if (UIUtils.isNetworkAvailable()) {
                    Intent searchIntent = new Intent(getContext(), MapSearchActivity.class);
                    searchIntent.putExtra("city", defCity);
                    startActivity(searchIntent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            // Tapping the already chosen room type does nothing; otherwise boxNum changes and only
            // the tapped button is highlighted.
            case R.id.fragment_home_menu_tv_box_all:
                if (boxNum != 4) {
                    boxNum = 4;
                    resetBoxViewBg();
                    tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            case R.id.fragment_home_menu_tv_box_box:
                if (boxNum != 2) {
                    boxNum = 2;
                    resetBoxViewBg();
                    tv_box_box.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            case R.id.fragment_home_menu_tv_box_hall:
                if (boxNum != 1) {
                    boxNum = 1;
                    resetBoxViewBg();
                    tv_box_hall.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            // Switching off resets every filter and redraws all shops; switching on only reveals
            // the room buttons and cuisine list.
            case R.id.fragment_home_menu_iv_boxswitch:
                if (isBoxOpen) {
                    resetBoxViewStatus();
                    selectShopByCategoryId("0");
                } else {
                    isBoxOpen = true;
                    iv_boxswitch.setImageResource(R.drawable.img_tab_home_switch_on);
                    tv_box_all.setVisibility(View.VISIBLE);
                    tv_box_box.setVisibility(View.VISIBLE);
                    tv_box_hall.setVisibility(View.VISIBLE);
                    rv_menu_category.setVisibility(View.VISIBLE);
                }
                break;
            // Closing the menu shows all shops again but keeps the chosen filters until the menu
            // is reopened through tv_reserve.
            case R.id.fragment_home_menu_outside:
            case R.id.fragment_home_menu_iv_close:
                rl_menu.setVisibility(View.GONE);
                selectShopByCategoryId("0");
                break;
            // Opening the menu re-enables the submit button, resets the filters and rebuilds the
            // wheels from the current time.
            case R.id.fragment_home_tv_reserve:
                if (UIUtils.isNetworkAvailable()) {
                    tv_menu_reserve.setEnabled(true);
                    tv_menu_reserve.setClickable(true);
                    rl_menu.setVisibility(View.VISIBLE);
                    resetBoxViewStatus();
                    initMenuData();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.fragment_home_menu_tv_reserve:
                // The whole submit path runs only when UIUtils.avoidRepeatClick returns true for
                // the button.
                if (UIUtils.avoidRepeatClick(tv_menu_reserve)) {
                    if (UIUtils.isNetworkAvailable()) {
                        // With an open booking no new request is sent; the menu closes and the
                        // booking's own screen opens, chosen by existOrderStatus.
                        if (isExistOrder) {
                            rl_menu.setVisibility(View.GONE);
                            selectShopByCategoryId("0");
                            if (existOrderStatus == 1) {
                                Intent loadingIntent = new Intent(getContext(), HomeLoadingActivity.class);
                                loadingIntent.putExtra("centerLocInfo", existOrderLocInfo);
                                loadingIntent.putExtra("myLocInfo", myLocInfo);
                                loadingIntent.putExtra("loadingNum", existOrderLoadingNum);
                                startActivity(loadingIntent);
                            } else {
                                Intent shopListIntent = new Intent(getContext(), HomeListActivity.class);
                                shopListIntent.putExtra("centerLocInfo", existOrderLocInfo);
                                shopListIntent.putExtra("myLocInfo", myLocInfo);
                                startActivity(shopListIntent);
                            }
                        } else {
                            // The people label minus its last character gives the count, so "3人"
                            // becomes "3".
                            String peopleStr = wv_people.getSelectionItem().toString();
                            String peopleNum = peopleStr.substring(0, peopleStr.length() - 1);
                            String weekDate = "";
                            // A current position of -1 falls back to the first offered day.
                            int week = wv_week.getCurrentPosition();
                            if (week == -1){
                                week = 0;
                            }
                            // The result reads yyyy-MM-dd followed by the chosen slot and ":00",
                            // so slot "19:30" gives a time part of "19:30:00".
                            weekDate = UIUtils.date2Str(list_weekTimes.get(week).getTime(), "yyyy-MM-dd") + " " + wv_time.getSelectionItem().toString() +":00";

                            // Builds a bracketed, comma-separated id list: ids 12 and 15 give
                            // "[12,15]" after the trailing comma is cut, and no shops give "[]".
                            String list_shopIds = "[";
                            for (int i = 0; i < list_selectShops.size(); i++) {
                                list_shopIds += list_selectShops.get(i).getStoreID() + ",";
                            }
                            if (list_selectShops.size() > 0) {
                                list_shopIds = list_shopIds.substring(0, list_shopIds.length() - 1) + "]";
                            } else {
                                list_shopIds = "[]";
                            }
                            // The button is disabled before the request and re-enabled by
                            // onApplyShopSuccess, onApplyShopTokenError or updateHandler after
                            // onApplyShopError; on the login branch it stays disabled until
                            // tv_reserve reopens the menu.
                            if (centerLocInfo != null) {
                                tv_menu_reserve.setEnabled(false);
                                tv_menu_reserve.setClickable(false);
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                // The token is read again so a login since the last onResume
                                // counts.
                                userToken = sharedPreferences.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!userToken.equals("")) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("userToken",userToken);
                                    map.put("storeID", list_shopIds);
                                    map.put("subscribePeople", peopleNum);
                                    map.put("subscribeTime", weekDate);
                                    map.put("subscribeBalcony", boxNum + "");
                                    map.put("dishName", dishName);
                                    map.put("longitude", centerLocInfo.longitude + "");
                                    map.put("latitude", centerLocInfo.latitude + "");
                                    homeApplyShopModel.getApplyShop(map, HomeFragment.this);
                                } else {
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    intent.putExtra("isNotLogin",true);
                                    startActivity(intent);
                                }
                            }else {
                                UIUtils.showToast("获取当前位置信息失败，请稍后");
                            }
                        }
                    }else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the tapped shop's details; returning true consumes the tap so the map does no
     * default marker handling, and the details arrive in getShopinfoSuccess.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (UIUtils.isNetworkAvailable()) {
            HomeShopItem homeShopItem = (HomeShopItem) marker.getExtraInfo().getParcelable("markerinfo");
            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("storeID",homeShopItem.getStoreID());
            homeShopInfoModel.getShopInfo(map,HomeFragment.this);
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
        return true;
    }

    /**
     * Replaces the shop list, shows every shop, rebuilds the cuisine list from only the categories
     * these shops use, and redraws all markers.
     */
    @Override
    public void onShopListSuccess(List<HomeShopItem> list_shops) {
        // The old list is cleared before the field is pointed at the callback's list; from here
        // the parameter and the field name the same object.
        this.list_shops.clear();
        list_selectShops.clear();
        this.list_shops = list_shops;
        for (HomeShopItem item : this.list_shops) {
            list_selectShops.add(item);
        }
        mBaiduMap.clear();
        list_markers.clear();
        list_category.clear();
        //筛选商家分类
        for (int i = 0; i < list_allCategory.size(); i++) {
            for (int j = 0; j < list_shops.size(); j++) {
                if (list_allCategory.get(i).getCategoryId().equals(list_shops.get(j).getCategoryID())) {
                    list_category.add(list_allCategory.get(i));
                }
            }
        }
        filterCategoryList(list_category);
        for (int i = 0; i < list_shops.size(); i++) {
            LatLng latLng = new LatLng(Double.parseDouble(list_shops.get(i).getLatitude()), Double.parseDouble(list_shops.get(i).getLongitude()));
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_shoploction), UIUtils.dip2px(38), UIUtils.dip2px(42)));
            MarkerOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmap).animateType(MarkerOptions.MarkerAnimateType.none);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle = new Bundle();
            bundle.putParcelable("markerinfo", list_shops.get(i));
            marker.setExtraInfo(bundle);
            list_markers.add(marker);
        }
    }

    /**
     * A rejected token sends the user to LoginActivity when online, and only a toast otherwise;
     * the other TokenError callbacks below follow the same pattern.
     */
    @Override
    public void onShopListTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * A null list keeps the previous categories.
     */
    @Override
    public void onCategoryListSuccess(List<HomeCategoryItem> list) {
        if (list != null){
            list_allCategory = list;
        }
    }

    @Override
    public void onCategoryListTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Resets all icons, then for the marker whose shop has this store id builds the info view,
     * swaps in the larger selected icon, lifts the marker above others and shows the info window
     * over it.
     */
    @Override
    public void getShopinfoSuccess(HomeShopInfoItem shopInfoItem) {
        if (UIUtils.isNetworkAvailable()) {
            resetDefaultMarkerIcon();
            for (int i = 0; i < list_markers.size(); i++) {
                HomeShopItem homeShopItem = list_markers.get(i).getExtraInfo().getParcelable("markerinfo");
                // The info's sid is compared with each marker's store id taken from its
                // "markerinfo" bundle.
                if (shopInfoItem.getSid().equals(homeShopItem.getStoreID())) {
                    View rlCommonShow = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_map_commonshow, null);
                    TextView tv_shopName = (TextView) rlCommonShow.findViewById(R.id.map_commonshow_tv_shopname);
                    TextView tv_shopType = (TextView) rlCommonShow.findViewById(R.id.map_commonshow_tv_shoptype);
                    TextView tv_shopPrice = (TextView) rlCommonShow.findViewById(R.id.map_commonshow_tv_shopprice);
                    TextView tv_shopAddress = (TextView) rlCommonShow.findViewById(R.id.map_commonshow_tv_shopaddress);
                    TextView tv_shopDistance = (TextView) rlCommonShow.findViewById(R.id.map_commonshow_tv_shopdistance);
                    tv_shopName.setText(shopInfoItem.getStoreName());
                    tv_shopType.setText(shopInfoItem.getCategoryTitle());
                    tv_shopPrice.setText("人均￥" + shopInfoItem.getCapitaConsume());
                    tv_shopAddress.setText(shopInfoItem.getAddress());
                    LatLng latLng = new LatLng(Double.parseDouble(shopInfoItem.getLatitude()), Double.parseDouble(shopInfoItem.getLongitude()));
                    // The distance runs from the user's last fix to the shop, truncated to whole
                    // metres; before any fix it shows "0m".
                    if (myLocInfo != null) {
                        if ((int) DistanceUtil.getDistance(myLocInfo, latLng) == 0) {
                            tv_shopDistance.setText("0m");
                        } else {
                            tv_shopDistance.setText(UIUtils.formatDistance((int) DistanceUtil.getDistance(myLocInfo, latLng)));
                        }
                    } else {
                        tv_shopDistance.setText("0m");
                    }
                    // The selected icon is 55 by 60 dp, larger than the 38 by 42 dp default.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_shoplocation_selected), UIUtils.dip2px(55), UIUtils.dip2px(60)));
                    Marker marker = list_markers.get(i);
                    marker.setToTop();
                    marker.setIcon(bitmap);
                    // The y offset of minus 60 dp, the selected icon's height, sets where the
                    // window sits relative to the shop's point.
                    InfoWindow mInfoWindow = new InfoWindow(rlCommonShow, latLng, -UIUtils.dip2px(60));

                    mBaiduMap.showInfoWindow(mInfoWindow);
                    // Tapping the info view opens the shop's detail screen with ishome false and
                    // an empty serial.
                    rlCommonShow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(),ShopInfoActivity.class);
                            intent.putExtra("sid",shopInfoItem.getSid());
                            intent.putExtra("ishome",false);
                            intent.putExtra("serial","");
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void getShopinfoTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Closes the menu, restores all markers and opens the waiting screen at the booking centre;
     * queueNumer must be a decimal integer string, as Integer.parseInt throws on anything else.
     */
    @Override
    public void onApplyShopSuccess(String status, String queueNumer) {
        tv_menu_reserve.setEnabled(true);
        tv_menu_reserve.setClickable(true);
        rl_menu.setVisibility(View.GONE);
        selectShopByCategoryId("0");
        if (UIUtils.isNetworkAvailable()) {
            Intent loadingIntent = new Intent(getContext(), HomeLoadingActivity.class);
            loadingIntent.putExtra("centerLocInfo", centerLocInfo);
            loadingIntent.putExtra("myLocInfo", myLocInfo);
            loadingIntent.putExtra("loadingNum", Integer.parseInt(queueNumer));
            startActivity(loadingIntent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onApplyShopTokenError() {
        tv_menu_reserve.setEnabled(true);
        tv_menu_reserve.setClickable(true);
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * The submit button is re-enabled through updateHandler instead of directly in this callback.
     */
    @Override
    public void onApplyShopError() {
        updateHandler.sendEmptyMessage(UPDATE_RESERVE_STATUS_CODE);
    }

    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Clears the open-booking state, resets the label and queue count and stops
                // existOrderTimer.
                case EXIST_ORDER_UPDATE_CODE:
                    isExistOrder = false;
                    initIsExistOrder();
                    existOrderLoadingNum = 0;
                    if (existOrderTimer != null) {
                        existOrderTimer.cancel();
                        existOrderTimer = null;
                    }
                    break;
                case UPDATE_RESERVE_STATUS_CODE:
                    tv_menu_reserve.setEnabled(true);
                    tv_menu_reserve.setClickable(true);
                    break;
            }
        }
    };

    /**
     * An empty orderId means no open booking; otherwise the booking's place and queue number are
     * kept and its screen opens at once.
     */
    @Override
    public void onReserveStatusSuccess(String orderId, String orderStatus, String lat, String lon,String loadingNum) {
        if (orderId.equals("")) {
            isExistOrder = false;
            initIsExistOrder();
        } else {
            isExistOrder = true;
            initIsExistOrder();
            // Only "1" maps to status 1; every other value becomes 2.
            if (orderStatus.equals("1")) {
                existOrderStatus = 1;
            } else {
                existOrderStatus = 2;
            }
            // lat, lon and loadingNum are parsed as numbers and throw if the server sends anything
            // else.
            existOrderLocInfo = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
            existOrderLoadingNum = Integer.parseInt(loadingNum);
            if (existOrderStatus == 1) {
                Intent loadingIntent = new Intent(getContext(), HomeLoadingActivity.class);
                loadingIntent.putExtra("centerLocInfo", existOrderLocInfo);
                loadingIntent.putExtra("myLocInfo", myLocInfo);
                loadingIntent.putExtra("loadingNum", existOrderLoadingNum);
                startActivity(loadingIntent);

            } else {
                Intent shopListIntent = new Intent(getContext(), HomeListActivity.class);
                shopListIntent.putExtra("centerLocInfo", existOrderLocInfo);
                shopListIntent.putExtra("myLocInfo", myLocInfo);
                startActivity(shopListIntent);
            }
        }
    }

    @Override
    public void onReserveStatusTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * A tap on empty map closes the shop info window and returns every marker to the default icon.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mBaiduMap.hideInfoWindow();
        resetDefaultMarkerIcon();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI taps to the map's own handling.
        return false;
    }

    @Override
    public void onNoticeInfoSuccess(String info) {
        // A null, empty or all-space notice hides the bar.
        if (StringUtils.isNotBlank(info)){
            rl_noticeInfo.setVisibility(View.VISIBLE);
            tv_noticeInfo.setText(info);
        }else {
            rl_noticeInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoticeInfoTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Shows the banner only for a non-empty list; list_videos and the image urls keep the first
     * ten items in the same order, so a banner position is also an index into list_videos.
     */
    @Override
    public void onAllVideoListSuccess(List<VideoItem> list, int currentPage, int totalPage) {
        if (list.size() > 0){
            rl_videos.setVisibility(View.VISIBLE);
            list_videos.clear();
            List<String> urls = new ArrayList<>();
            for (int i = 0;i < list.size();i++){
                if (i < 10){
                    list_videos.add(list.get(i));
                    urls.add(list.get(i).getGif());
                }
            }
            vp_videos.setImagesUrl(urls);
            vp_videos.setPointsIsVisible(false);
            vp_videos.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (UIUtils.isNetworkAvailable()) {
                        Intent intent = new Intent(getContext(), RecommendVideoListPlayerActivity.class);
                        intent.putExtra("currItemPos", position);
                        // list_videos is created as an ArrayList in onCreateContent and only
                        // cleared and filled afterwards, so the cast holds.
                        intent.putParcelableArrayListExtra("lists", (ArrayList<? extends Parcelable>) list_videos);
                        startActivity(intent);
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
            });
        }else {
            // An empty list hides the banner.
            rl_videos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAllVideoListTokenError() {
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
