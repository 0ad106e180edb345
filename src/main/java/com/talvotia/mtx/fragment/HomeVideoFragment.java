/*
 * Hosts two child video fragments, switched by two title tabs, after first getting a single
 * location fix. initView starts the location client. Its listener writes latitude and longitude,
 * or the default values, to shared preferences and only then calls initData, which shows the shop
 * tab's fragment; the child lists can therefore read a stored location. A tab switch hides both
 * children, then adds the chosen one on first use or shows it afterwards, restyles the titles and
 * posts an EventBus message naming the active tab. Changes to this fragment's hidden state are
 * also forwarded over EventBus.
 */
package com.talvotia.mtx.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.listener.MyLocationListener;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class HomeVideoFragment extends BaseFragment implements View.OnClickListener{

    private RelativeLayout rl_title;
    private TextView tv_surround;
    private TextView tv_shop;
    private View v_center;
    /**
     * Both children are created on first selection and kept for reuse. Null means the child has
     * not yet been added to the container.
     */
    private BaseFragment videoFragment;
    private BaseFragment shopVideoFragment;
    private MyLocationListener myListener;
    public LocationClient mLocationClient = null;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.fragment_home_video);
        initView();
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.fragment_home_video_rl_title);
        tv_surround = (TextView) findViewById(R.id.fragment_home_video_tv_surround);
        tv_shop = (TextView) findViewById(R.id.fragment_home_video_tv_shop);
        v_center = (View) findViewById(R.id.fragment_home_video_center);

        // Every branch stores a location before calling initData, so the child fragment is shown
        // only after a real or default location has been saved.
        myListener = new MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                super.onReceiveLocation(location);
                // A null result stores the default coordinates without the failure toast used in
                // the else branch.
                if (location == null) {
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE).edit();
                    editor.putString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
                    editor.putString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);
                    editor.apply();
                    initData();
                    return;
                }
                int code = location.getLocType();
                // Any of these four location type codes counts as a usable fix. Its coordinates
                // pass through UIUtils.setLatLngDecimal before they are stored.
                if (code == 61 || code == 161 || code == 66 || code == 68) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE).edit();
                    editor.putString(ConstantUtil.SPS_LOC_LAT, UIUtils.setLatLngDecimal(lat + ""));
                    editor.putString(ConstantUtil.SPS_LOC_LON, UIUtils.setLatLngDecimal(lon + ""));
                    editor.apply();
                    initData();
                } else {
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE).edit();
                    editor.putString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
                    editor.putString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);
                    editor.apply();
                    UIUtils.showToast("获取位置信息失败，请稍后重试");
                    initData();
                    Log.e("locationError", "获取位置信息失败，请稍后重试");
                }
            }
        };

        // The listener is registered and the options are set before start, so the first request
        // already uses them.
        mLocationClient = new LocationClient(getApplicationContext());

        mLocationClient.registerLocationListener(myListener);

        setLocationOptions();

        mLocationClient.start();
    }

    private void initData() {
        // The location callback can arrive after the fragment has left its activity. Returning
        // early avoids using a null activity.
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Order of steps: hide every child, reset both titles to normal, then enlarge and bold the
        // selected title.
        hideAllFragment(transaction);

        resetSelected();
        // This is the same message the shop tab click posts, so subscribers also learn the shop
        // tab is active on first display.
        EventItem item = new EventItem("homevideo_tag2");
        EventBus.getDefault().post(item);
        tv_surround.setTextColor(Color.parseColor("#b5b5b7"));
        tv_shop.setTextColor(Color.parseColor("#353535"));
        v_center.setBackgroundColor(Color.parseColor("#b5b5b7"));
        tv_shop.setTextSize(UIUtils.dip2px(6));
        tv_shop.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (shopVideoFragment == null) {
            shopVideoFragment = new ShopVideoFragment();
            transaction.add(R.id.fragment_home_video_rl_container, shopVideoFragment);
        } else {
            transaction.show(shopVideoFragment);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, which can happen when the location callback arrives late.
        transaction.commitAllowingStateLoss();

        // The click listeners are set only here, so the tabs do not respond until a location
        // result has arrived.
        tv_surround.setOnClickListener(this);
        tv_shop.setOnClickListener(this);
    }

    /**
     * 把所有的文字恢复为正常字号和字体
     */
    private void resetSelected() {
        tv_surround.setTextSize(UIUtils.dip2px(5));
        tv_shop.setTextSize(UIUtils.dip2px(5));
        tv_surround.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_shop.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        // The null checks skip any child that has never been added.
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (shopVideoFragment != null) {
            transaction.hide(shopVideoFragment);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        EventItem item = new EventItem("homevideo_hidden");
        // The hidden flag travels in the event's id field as the string "true" or "false".
        item.setId(hidden + "");
        EventBus.getDefault().post(item);
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener and stops the client that initView registered and started.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    private void setLocationOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式：高精度
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        int span = 0;
        option.setScanSpan(span); //0即仅定位一次
        option.setOpenGps(true); //使用gps
        option.setLocationNotify(false); //gps有效时不按固定频率输出GPS结果
        option.setIgnoreKillProcess(false); //设置stop时是否忽略杀死定位进程
        option.SetIgnoreCacheException(true); //设置是否收集CRASH信息
        option.setWifiCacheTimeOut(5 * 60 * 1000); //wifi扫描结果的有效期，超出后重新扫描wifi再定位
        option.setEnableSimulateGps(false); //设置是否需要过滤gps仿真结果
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onClick(View view) {
        // Both cases follow the same order as initData: post the tab event, hide children, reset
        // titles, style the selection, then add or show the child.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.fragment_home_video_tv_shop:
                EventItem shopItem = new EventItem("homevideo_tag2");
                EventBus.getDefault().post(shopItem);
                hideAllFragment(transaction);
                resetSelected();
                tv_surround.setTextColor(Color.parseColor("#b5b5b7"));
                tv_shop.setTextColor(Color.parseColor("#353535"));
                v_center.setBackgroundColor(Color.parseColor("#b5b5b7"));
                tv_shop.setTextSize(UIUtils.dip2px(6));
                tv_shop.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (shopVideoFragment == null) {
                    shopVideoFragment = new ShopVideoFragment();
                    transaction.add(R.id.fragment_home_video_rl_container, shopVideoFragment);
                } else {
                    transaction.show(shopVideoFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case R.id.fragment_home_video_tv_surround:
                EventItem surroundItem = new EventItem("homevideo_tag1");
                EventBus.getDefault().post(surroundItem);
                hideAllFragment(transaction);
                resetSelected();
                // The surround tab uses white for both titles and the divider, unlike the grey and
                // dark colours set for the shop tab.
                tv_surround.setTextColor(Color.parseColor("#ffffff"));
                tv_shop.setTextColor(Color.parseColor("#ffffff"));
                v_center.setBackgroundColor(Color.parseColor("#ffffff"));
                tv_surround.setTextSize(UIUtils.dip2px(6));
                tv_surround.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    transaction.add(R.id.fragment_home_video_rl_container, videoFragment);
                } else {
                    transaction.show(videoFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
