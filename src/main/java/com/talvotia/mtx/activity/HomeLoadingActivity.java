/*
 * Shows a waiting screen after a seat reservation request: a map centred on the passed location, a
 * countdown of loadingNum seconds, and a background poll for shops. While the activity is resumed,
 * a Timer fires every ten seconds and posts a code to updateHandler. On the main thread,
 * updateHandler either requests the shop list or, once loadingNum is used up, stops the timer and
 * cancels the reservation. A non-empty shop list stops polling and hands both locations to
 * HomeListActivity, and a token error from either request sends the user to LoginActivity. The
 * isLoading flag, cleared when the countdown ends, decides whether back asks to cancel first or
 * just leaves.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.HomeListShopItem;
import com.talvotia.mtx.listener.CancelReserveListener;
import com.talvotia.mtx.listener.ReserveShopListListener;
import com.talvotia.mtx.model.CancelReserveModel;
import com.talvotia.mtx.model.ReserveShopListModel;
import com.talvotia.mtx.model.impl.CancelReserveModelImpl;
import com.talvotia.mtx.model.impl.ReserveShopListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.CountDownProgress;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeLoadingActivity extends BaseActivity implements View.OnClickListener, CancelReserveListener, ReserveShopListListener {

    private TextView tv_cancel, tv_endtitle, tv_endbtn;
    private ImageView iv_back;
    private CountDownProgress cdp_loading;

    private Dialog cancelOrderDialog;

    private String userToken;
    /**
     * Both come from the launching Intent and may be null; centerLocInfo centres the map, and both
     * are forwarded unchanged to HomeListActivity.
     */
    private LatLng centerLocInfo, myLocInfo;
    /**
     * Seconds of waiting, defaulting to 1 when the extra is missing; the countdown runs for
     * loadingNum * 1000 ms, and the timer task spends it in steps of ten, one shop-list poll per
     * step.
     */
    private int loadingNum;

    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * True until the countdown finishes; while true, the back key and the back arrow lead to the
     * cancel dialog instead of leaving.
     */
    private boolean isLoading = true;

    private CancelReserveModel cancelReserveModel;
    private ReserveShopListModel reserveShopListModel;

    /**
     * Non-null only while polling is scheduled; onPause, a non-empty shop list and the end code
     * each cancel it and set it to null, which lets onResume start a fresh one.
     */
    private Timer shopListTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK has to be initialised before setContentView inflates the
        // TextureMapView held in this layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_home_loading);
        StatusBarUtil.setColor(HomeLoadingActivity.this, getResources().getColor(R.color.colorPrimaryHome), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // Empty string when no token is stored; it is then sent as is with every request.
        userToken = sps.getString(ConstantUtil.SPS_TOKEN, "");

        Intent intent = getIntent();
        centerLocInfo = intent.getParcelableExtra("centerLocInfo");
        myLocInfo = intent.getParcelableExtra("myLocInfo");
        loadingNum = intent.getIntExtra("loadingNum", 1);

        cancelReserveModel = new CancelReserveModelImpl();
        reserveShopListModel = new ReserveShopListModelImpl();

        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.activity_homeloading_iv_back);
        tv_cancel = (TextView) findViewById(R.id.activity_homeloading_tv_cancel);
        tv_endtitle = (TextView) findViewById(R.id.activity_homeloading_tv_endtitle);
        tv_endbtn = (TextView) findViewById(R.id.activity_homeloading_tv_endbtn);
        cdp_loading = (CountDownProgress) findViewById(R.id.activity_homeloading_cp_countdownProgress);
        mMapView = (TextureMapView) findViewById(R.id.activity_homeloading_map_mapview);
        mBaiduMap = mMapView.getMap();
        // Without a network the map is left unconfigured and only a toast is shown, but the
        // countdown below still starts.
        if (UIUtils.isNetworkAvailable()) {
            initMapView();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

        // Example: loadingNum 30 gives a 30000 ms countdown, matching the 30 seconds the timer
        // task allows for polling.
        cdp_loading.setCountdownTime(loadingNum * 1000);
        cdp_loading.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
                // From here on, the cancel link is swapped for the end title and button, and back
                // simply leaves instead of asking to cancel.
                isLoading = false;
                tv_cancel.setVisibility(View.GONE);
                tv_endtitle.setVisibility(View.VISIBLE);
                tv_endbtn.setVisibility(View.VISIBLE);
            }
        });

        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_endbtn.setOnClickListener(this);
    }

    private void initMapView() {
        mMapView.showScaleControl(false);//设置比例尺
        mMapView.showZoomControls(false);//设置缩放
        UiSettings settings = mBaiduMap.getUiSettings();//设置地图事件
        settings.setAllGesturesEnabled(true);//设置地图支持所有手势
        settings.setCompassEnabled(false);//设置地图指南针是否可用
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//改变地图模式
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));//改变初始缩放
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(UIUtils.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.map_location), 64, 100));
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));

        // centerLocInfo is drawn as the location dot and set as the map target; when it is absent,
        // the map keeps its default position and a toast reports that locating failed.
        if (centerLocInfo != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(centerLocInfo.latitude)
                    .longitude(centerLocInfo.longitude)
                    .build();
            mBaiduMap.setMyLocationData(locData);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(centerLocInfo)
                    .build());
            // 改变地图状态
            mBaiduMap.setMapStatus(mapStatusUpdate);
        } else {
            UIUtils.showToast("定位失败，请稍后重试");
        }
    }

    private void initShopList() {
        // Offline ticks are skipped silently; the next timer tick tries again.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            reserveShopListModel.getShopList(params, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Stops the countdown view so its finish listener does not run against a destroyed
        // activity's views.
        if (cdp_loading != null) {
            cdp_loading.onCancel();
        }
        if (cancelOrderDialog != null) {
            cancelOrderDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The null check keeps a single timer; delay 0 means the first poll happens as soon as the
        // screen resumes, then every 10 s.
        if (shopListTimer == null) {
            shopListTimer = new Timer();
            shopListTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Trace with loadingNum 30: ticks at 0, 10 and 20 s poll and leave 20, 10 and
                    // 0; the tick at 30 s sends the end code. With the default 1, the first tick
                    // polls and leaves -9, and the next one ends. The value survives a pause, so a
                    // resumed screen continues with what is left.
                    if (loadingNum > 0) {
                        loadingNum = loadingNum - 10;
                        // This runs on the Timer's own background thread, so it only posts codes
                        // to updateHandler rather than calling initShopList or touching views.
                        updateHandler.sendEmptyMessage(UPDATE_SHOP_LIST_CODE);
                    } else {
                        updateHandler.sendEmptyMessage(UPDATE_SHOP_LIST_END_CODE);
                    }
                }
            }, 0, 10 * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // No polling happens while paused; onResume recreates the timer.
        if (shopListTimer != null) {
            shopListTimer.cancel();
            shopListTimer = null;
        }
    }

    private void cancelOrder() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            cancelReserveModel.cancelReserve(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Builds a new Dialog on each call and stores it in cancelOrderDialog, the reference that
     * onDestroy dismisses.
     */
    private void showCancelOrderDialog() {
        cancelOrderDialog = new Dialog(HomeLoadingActivity.this, R.style.dialog);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(HomeLoadingActivity.this, R.layout.dialog_activity_orderinfo_cancelorder, null);
        TextView tv_title = (TextView) contentView.findViewById(R.id.cancelorder_dialog_title);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.cancelorder_dialog_tv_cancel);
        TextView tv_positive = (TextView) contentView.findViewById(R.id.cancelorder_dialog_tv_positive);

        tv_title.setText("确认取消订座申请");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request; the outcome arrives through
                // onCancelOrderSuccess or onCancelOrderTokenError.
                cancelOrderDialog.dismiss();
                cancelOrder();
            }
        });
        cancelOrderDialog.setContentView(contentView);
        cancelOrderDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the back arrow, but without the network check
        // before showing the dialog. It returns false for every key without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoading) {
                showCancelOrderDialog();
            } else {
                onBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_homeloading_iv_back:
                // While loading, leaving requires confirming the cancellation, and the dialog is
                // only offered with a network because confirming sends a request.
                if (isLoading) {
                    if (UIUtils.isNetworkAvailable()) {
                        showCancelOrderDialog();
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.activity_homeloading_tv_cancel:
                if (UIUtils.isNetworkAvailable()) {
                    showCancelOrderDialog();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.activity_homeloading_tv_endbtn:
                // The end button is only visible after the countdown, so it leaves without asking.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCancelOrderSuccess() {
        // Once the reservation is cancelled, nothing keeps the user on this screen.
        onBackPressed();
    }

    @Override
    public void onCancelOrderTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(HomeLoadingActivity.this, LoginActivity.class));
            // The screen is finished so that returning from login does not come back to a waiting
            // screen with a rejected token.
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShopListSuccess(List<HomeListShopItem> homeListShopItems) {
        // A null or empty list changes nothing, so polling continues on later ticks.
        if (homeListShopItems != null && homeListShopItems.size() > 0) {
            // Polling stops before navigating away, so no further ticks are scheduled for a
            // finished screen.
            if (shopListTimer != null) {
                shopListTimer.cancel();
                shopListTimer = null;
            }
            if (UIUtils.isNetworkAvailable()) {
                Intent intent = new Intent(HomeLoadingActivity.this, HomeListActivity.class);
                intent.putExtra("centerLocInfo", centerLocInfo);
                intent.putExtra("myLocInfo", myLocInfo);
                startActivity(intent);
                finish();
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    @Override
    public void onShopListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(HomeLoadingActivity.this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Case labels in updateHandler need compile-time constants; a final int with a literal
     * initialiser qualifies even though it is declared below its use.
     */
    private final int UPDATE_SHOP_LIST_CODE = 2001;//定时器更新列表

    private final int UPDATE_SHOP_LIST_END_CODE = 2002;//定时器更新完成

    /**
     * 添加Handler，切换到主线更新UI
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SHOP_LIST_CODE:
                    initShopList();
                    break;
                case UPDATE_SHOP_LIST_END_CODE:
                    // The wait budget is used up, so polling stops and the reservation is
                    // withdrawn; offline, the reservation is left as is and nothing is shown.
                    if (shopListTimer != null) {
                        shopListTimer.cancel();
                        shopListTimer = null;
                    }
                    if (UIUtils.isNetworkAvailable()) {
                        cancelOrder();
                    }
                    break;
            }
        }
    };
}
