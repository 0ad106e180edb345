/*
 * Shows a map and a stack of swipeable shop cards while polling the server for shops, and lets the
 * user cancel the reservation. onCreate reads the stored token and two locations from the intent,
 * builds the map and card list, and makes a first shop-list request. onResume queries the
 * reservation status and starts a 10-second timer whose ticks reach updateHandler on the main
 * thread and re-request the list. Each new shop goes to the front of list_shops and gets a map
 * marker that carries the item in its extra bundle, so cards and markers are matched by store ID
 * rather than by index. Polling stops at ten shops, when the status is not "2", after remainTime
 * seconds, or on pause.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.HomeListAdapter;
import com.talvotia.mtx.domain.HomeListShopItem;
import com.talvotia.mtx.listener.CancelReserveListener;
import com.talvotia.mtx.listener.HomeReserveStatusListener;
import com.talvotia.mtx.listener.ReserveShopListListener;
import com.talvotia.mtx.model.CancelReserveModel;
import com.talvotia.mtx.model.HomeReserveStatusModel;
import com.talvotia.mtx.model.ReserveShopListModel;
import com.talvotia.mtx.model.impl.CancelReserveModelImpl;
import com.talvotia.mtx.model.impl.HomeReserveStatusModelImpl;
import com.talvotia.mtx.model.impl.ReserveShopListModelImpl;
import com.talvotia.mtx.transformer.CardConfig;
import com.talvotia.mtx.transformer.OverLayCardLayoutManager;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Every model callback, marker tap and click in this screen arrives through the interfaces listed
 * here, so this class is the single receiver for all of them.
 */
public class HomeListActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMarkerClickListener, CancelReserveListener, HomeReserveStatusListener,
        ReserveShopListListener {

    private ImageView iv_back;

    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    private RecyclerView rv_lists;
    /**
     * centerLocInfo both places the my-location dot and centres the camera; myLocInfo is only the
     * origin for each shop's distance. Either may be absent from the intent.
     */
    private LatLng centerLocInfo, myLocInfo;
    /**
     * The two lists are matched by store ID, not by position: list_markers keeps insertion order,
     * while list_shops is reordered by swipes and marker taps.
     */
    private List<Marker> list_markers;
    private List<HomeListShopItem> list_shops;
    private HomeListAdapter homeShopAdapter;
    /**
     * Number of cards stacked at once, capped at 4 and copied into the static
     * CardConfig.MAX_SHOW_COUNT.
     */
    private int cardShowNum = 1;

    private CancelReserveModel cancelReserveModel;
    private HomeReserveStatusModel homeReserveStatusModel;
    private ReserveShopListModel reserveShopListModel;

    private Dialog cancelOrderDialog;

    private String userToken;

    /**
     * shopListTimer drives repeating polls; updateEndTimer is a one-shot that ends them after the
     * server's remaining time. onPause cancels and nulls both.
     */
    private Timer shopListTimer,updateEndTimer;

    private final int UPDATE_END_CODE = 2001, UPDATE_SHOP_LIST_CODE = 2002;

    private ItemTouchHelper.Callback callback;
    /**
     * Seconds parsed from remainTime, multiplied by 1000 when updateEndTimer is scheduled.
     */
    private int updateEndNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialized before setContentView inflates the layout that holds
        // the TextureMapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_home_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryHome), 0);
        // The light-status-bar flag only exists from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        UILApplication.getInstance().addActivity(this);
        SharedPreferences spu = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // An empty token is used when none is stored, and it is still sent in every request map.
        userToken = spu.getString(ConstantUtil.SPS_TOKEN, "");

        Intent intent = getIntent();
        centerLocInfo = intent.getParcelableExtra("centerLocInfo");
        myLocInfo = intent.getParcelableExtra("myLocInfo");

        homeReserveStatusModel = new HomeReserveStatusModelImpl();
        reserveShopListModel = new ReserveShopListModelImpl();
        cancelReserveModel = new CancelReserveModelImpl();

        list_markers = new ArrayList<Marker>();
        list_shops = new ArrayList<HomeListShopItem>();

        // initView must run before initShopList because onShopListSuccess uses mBaiduMap, rv_lists
        // and homeShopAdapter.
        initView();

        initShopList();
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.activity_homelist_iv_back);

        rv_lists = (RecyclerView) findViewById(R.id.activity_homelist_rv_shoplist);
        mMapView = (TextureMapView) findViewById(R.id.activity_homelist_map_mapview);
        mBaiduMap = mMapView.getMap();

        initMapView();

        // Called from onCreate while list_shops is still empty, so cardShowNum starts at 0;
        // onShopListSuccess raises it by one per new shop up to 4.
        if (list_shops.size() >= 4) {
            cardShowNum = 4;
        } else {
            cardShowNum = list_shops.size();
        }
        initRecyView();

        mBaiduMap.setOnMarkerClickListener(this);

        iv_back.setOnClickListener(this);
    }

    private void initShopList() {
        // When offline the request is skipped silently; the next timer tick retries 10 seconds
        // later.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            reserveShopListModel.getShopList(map, this);
        }
    }

    private void initRecyView() {

        homeShopAdapter = new HomeListAdapter(this, list_shops);
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        CardConfig.initConfig(this);
        // initConfig runs first, so this assignment overrides whatever count it set; the value is
        // static and read by OverLayCardLayoutManager.
        CardConfig.MAX_SHOW_COUNT = cardShowNum;
        rv_lists.setLayoutManager(new OverLayCardLayoutManager());
        rv_lists.setAdapter(homeShopAdapter);

        // Drag flags are 0, so cards cannot be reordered by dragging, only swiped away in any of
        // four directions.
        callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The swiped card is moved to index 0 instead of being deleted, so cards cycle.
                // getLayoutPosition still returns the old index until the next layout pass, so
                // with [A,B,C] and C swiped at position 2 the list becomes [C,A,B] and
                // setPageChanged(2) highlights B's marker.
                HomeListShopItem item = list_shops.remove(viewHolder.getLayoutPosition());
                list_shops.add(0, item);
                homeShopAdapter.notifyDataSetChanged();

                setPageChanged(viewHolder.getLayoutPosition());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Drag distance over the swipe threshold gives the progress fraction, clamped to
                // 1; for dX 30 and dY 40 the distance is 50, and with a threshold of 100 the
                // fraction is 0.5.
                double swipValue = Math.sqrt(dX * dX + dY * dY);
                double fraction = swipValue / getThreshold(viewHolder);
                if (fraction > 1) {
                    fraction = 1;
                }
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    // The last child is the top card at level 0 and is left to ItemTouchHelper;
                    // each card below grows and rises by one gap step as the fraction reaches 1,
                    // taking the place of the card above it.
                    int level = childCount - i - 1;
                    if (level > 0) {
                        child.setScaleX((float) (1 - CardConfig.SCALE_GAP * level + fraction * CardConfig.SCALE_GAP));
                        // Only scaleX is applied to every lower card; scaleY and the vertical
                        // offset are limited to levels within MAX_SHOW_COUNT - 1.
                        if (level <= CardConfig.MAX_SHOW_COUNT - 1) {
                            child.setScaleY((float) (1 - CardConfig.SCALE_GAP * level + fraction * CardConfig.SCALE_GAP));
                            child.setTranslationY((float) (CardConfig.TRANS_Y_GAP * level - fraction * CardConfig.TRANS_Y_GAP));
                        }
                    }
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv_lists);
    }

    /**
     * The swipe threshold is a fraction of the list width; with the default 0.5 and a width of
     * 1080 px the card must travel 540 px before the fraction reaches 1.
     */
    public float getThreshold(RecyclerView.ViewHolder viewHolder) {
        return rv_lists.getWidth() * callback.getSwipeThreshold(viewHolder);
    }

    /**
     * Linear scan that compares store IDs with equals called on each existing entry, so duplicates
     * from repeated polls are detected by ID and not by object identity.
     */
    private boolean isConstainList(List<HomeListShopItem> list_items, HomeListShopItem item) {
        for (int i = 0; i < list_items.size(); i++) {
            if (list_items.get(i).getStoreID().equals(item.getStoreID())) {
                return true;
            }
        }
        return false;
    }

    private void initMapView() {

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setCompassEnabled(false);

        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // The zoom is set first; the later status update only moves the target, so the camera
        // keeps zoom level 15.
        MapStatusUpdate u = MapStatusUpdateFactory
                .zoomTo(15);
        mBaiduMap.setMapStatus(u);

        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The my-location icon is the map_location drawable passed to UIUtils.zoomImg with 64 and
        // 100, and the mode is NORMAL with the direction arrow turned off.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(
                        getResources(), R.drawable.map_location), 64, 100));
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, false, mCurrentMarker);
        mBaiduMap.setMyLocationConfiguration(config);

        // The fixed direction of 100 only orients the location icon; when centerLocInfo is missing
        // the camera keeps its default target and a toast is shown.
        if (centerLocInfo != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .direction(100).latitude(centerLocInfo.latitude)
                    .longitude(centerLocInfo.longitude).build();

            mBaiduMap.setMyLocationData(locationData);

            LatLng ll = new LatLng(centerLocInfo.latitude, centerLocInfo.longitude);
            MapStatus mapStatus = new MapStatus.Builder().target(ll).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        } else {
            UIUtils.showToast("定位失败，请稍后重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TextureMapView requires its host's onDestroy, onResume and onPause to be forwarded to
        // it.
        mMapView.onDestroy();
        if (cancelOrderDialog != null) {
            cancelOrderDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            homeReserveStatusModel.getReserveStatus(map, this);
        }

        // The null check keeps a second timer from starting; because onPause nulls the field, each
        // resume starts one new timer that fires immediately and then every 10 seconds.
        if(shopListTimer == null){
            shopListTimer = new Timer();
            shopListTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so it only posts a message and leaves
                    // the map and list work to updateHandler.
                    updateHandler.sendEmptyMessage(UPDATE_SHOP_LIST_CODE);
                }
            },0,10*1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (shopListTimer != null) {
            shopListTimer.cancel();
            shopListTimer = null;
        }
        if (updateEndTimer != null) {
            updateEndTimer.cancel();
            updateEndTimer = null;
        }
    }

    /**
     * Created with no Looper argument during construction, so messages are handled on the main
     * thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_END_CODE:
                    // UPDATE_END only stops polling; updateEndTimer is one-shot and ends by itself
                    // after firing.
                    if (shopListTimer != null) {
                        shopListTimer.cancel();
                        shopListTimer = null;
                    }
                    break;

                case UPDATE_SHOP_LIST_CODE:
                    initShopList();
                    break;

                default:
                    break;
            }
        }
    };

    private void resetDefaultMarkerIcon() {
        // One descriptor is built and set on every marker, undoing any earlier selection
        // highlight.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                UIUtils.zoomImg(BitmapFactory.decodeResource(
                        getResources(), R.drawable.map_shoploction), UIUtils.dip2px(38), UIUtils.dip2px(42)));
        for (int i = 0; i < list_markers.size(); i++) {
            list_markers.get(i).setIcon(bitmapDescriptor);
        }
    }

    /**
     * The dialog is kept in a field so onDestroy can dismiss it if it is still showing.
     */
    private void showCancelOrderDialog() {
        this.cancelOrderDialog = new Dialog(this, R.style.dialog);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_orderinfo_cancelorder, null);
        TextView tv_title = (TextView) view.findViewById(R.id.cancelorder_dialog_title);
        TextView tv_negative = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_cancel);
        TextView tv_positive = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_positive);
        tv_title.setText("确认取消订座申请");

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();

                cancelOrder();
            }
        });

        cancelOrderDialog.setContentView(view);
        cancelOrderDialog.show();
    }

    private void cancelOrder() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            cancelReserveModel.cancelReserve(map, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showCancelOrderDialog();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.activity_homelist_iv_back) {
            showCancelOrderDialog();
        }
    }

    /**
     * Resets every marker, then enlarges the markers whose bundled item has the same store ID as
     * list_shops at pos; pos must be a valid index into list_shops.
     */
    private void setPageChanged(int pos) {
        resetDefaultMarkerIcon();

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                UIUtils.zoomImg(BitmapFactory.decodeResource(
                        getResources(), R.drawable.map_shoplocation_selected), UIUtils.dip2px(55), UIUtils.dip2px(60)));
        for (int i = 0; i < list_markers.size(); i++) {
            Marker temp_marker = list_markers.get(i);
            // The bundle was attached when the marker was created in onShopListSuccess, so it
            // holds a copy of that shop's item.
            HomeListShopItem temp_item = (HomeListShopItem) temp_marker.getExtraInfo().getParcelable("markerinfo");
            if (list_shops.get(pos).getStoreID().equals(temp_item.getStoreID())) {
                list_markers.get(i).setIcon(bitmapDescriptor);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tapped marker's shop is moved to the end of list_shops, the slot onShopListSuccess
        // treats as selected; tapping A in [A,B,C] gives [B,C,A]. When offline neither the icon
        // nor the list changes.
        HomeListShopItem temp_item = (HomeListShopItem) marker.getExtraInfo().getParcelable("markerinfo");
        if (UIUtils.isNetworkAvailable()) {
            resetDefaultMarkerIcon();
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    UIUtils.zoomImg(BitmapFactory.decodeResource(
                            getResources(), R.drawable.map_shoplocation_selected), UIUtils.dip2px(55), UIUtils.dip2px(60))));
            for (int i = 0; i < list_shops.size(); i++) {
                if (temp_item.getStoreID().equals(list_shops.get(i).getStoreID())) {
                    HomeListShopItem temp = list_shops.remove(i);
                    list_shops.add(temp);
                    homeShopAdapter.notifyDataSetChanged();
                }
            }
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

        // Returning true consumes the tap so the map does not apply its own marker-click handling.
        return true;
    }
    @Override
    public void onReserveStatusSuccess(String storeName,String status,String count,String period,
                                       String remainTime) {
        // Only status "2" with a non-empty store name keeps polling alive; a non-blank remainTime
        // such as "30" schedules the stop 30000 ms later, and any other status stops polling at
        // once.
        if (!storeName.equals("") && status.equals("2")) {
            if(StringUtils.isNotBlank(remainTime)){
                // parseInt throws NumberFormatException if remainTime is not a whole number.
                updateEndNum = Integer.parseInt(remainTime);
                updateEndTimer = new Timer();
                updateEndTimer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        updateHandler.sendEmptyMessage(UPDATE_END_CODE);
                    }
                }, updateEndNum*1000);
            }
        }else{
            updateHandler.sendEmptyMessage(UPDATE_END_CODE);
        }
    }

    @Override
    public void onReserveStatusTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShopListSuccess(List<HomeListShopItem> list_items) {
        // Only shops whose store ID is not yet listed are added. The distance is DistanceUtil's
        // result from myLocInfo in metres, truncated to int and formatted; latitude and longitude
        // arrive as strings and parseDouble throws on non-numeric text.
        for(HomeListShopItem item : list_items){
            if(!isConstainList(list_shops,item)){
                item.setDistance(UIUtils.formatDistance((int)DistanceUtil
                        .getDistance(myLocInfo,
                                new LatLng(Double.parseDouble(item.getLatitude()),
                                        Double.parseDouble(item.getLongitude())))));
                // Inserting at index 0 leaves the shop at the end of the list, the selected slot,
                // unchanged.
                list_shops.add(0, item);

                LatLng temp_latlng = new LatLng(Double.parseDouble(list_shops.get(0).getLatitude()),
                        Double.parseDouble(list_shops.get(0).getLongitude()));
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                        UIUtils.zoomImg(BitmapFactory.decodeResource(
                                getResources(), R.drawable.map_shoploction), UIUtils.dip2px(38), UIUtils.dip2px(42)));
                MarkerOptions marker_options = new MarkerOptions().position(temp_latlng)
                        .icon(bitmapDescriptor).animateType(MarkerOptions.MarkerAnimateType.none);
                Marker tempMarker_shop = (Marker) mBaiduMap.addOverlay(marker_options);
                Bundle bundle = new Bundle();
                // The item goes into the marker's extra bundle under "markerinfo", the key
                // setPageChanged, onMarkerClick and the loop below read it back from.
                bundle.putParcelable("markerinfo", list_shops.get(0));
                tempMarker_shop.setExtraInfo(bundle);
                list_markers.add(tempMarker_shop);

                // Each new shop raises the stack size by one until 4: starting from 0, three new
                // shops give 3 and the fifth stays at 4. A new layout manager is set so it picks
                // up the changed static count.
                if(cardShowNum<4){
                    cardShowNum+=1;
                    CardConfig.MAX_SHOW_COUNT = cardShowNum;
                    rv_lists.setLayoutManager(new OverLayCardLayoutManager());
                }

                homeShopAdapter.notifyDataSetChanged();
            }
        }
        // Enlarges the marker of the last shop in the list, the card treated as selected; markers
        // highlighted earlier are not reset here.
        if(list_shops.size()>0){
            for(Marker marker : list_markers){
                HomeListShopItem temp = (HomeListShopItem) marker.getExtraInfo().getParcelable("markerinfo");
                if(temp.getStoreID().equals(list_shops.get(list_shops.size()-1).getStoreID())){
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            UIUtils.zoomImg(BitmapFactory.decodeResource(
                                    getResources(), R.drawable.map_shoplocation_selected), UIUtils.dip2px(55), UIUtils.dip2px(60))));
                }
            }
        }
        // Ten or more shops end polling through the same message the reservation status uses.
        if(list_shops.size()>=10){
            updateHandler.sendEmptyMessage(UPDATE_END_CODE);
        }
    }

    @Override
    public void onShopListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelOrderSuccess() {
        // After a successful cancel the screen closes through the normal back path, which
        // onKeyDown bypasses for the key itself.
        onBackPressed();
    }

    @Override
    public void onCancelOrderTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
