/*
 * Lets a user pick a party size, a day, a half-hour time slot and a seating option for one shop
 * passed in through the launching intent, then sends a reservation request and waits for a shop to
 * accept it. When the apply request succeeds, a countdown view starts, along with a Timer that
 * posts to updateHandler every ten seconds; the handler polls the reserve shop list model on the
 * main thread. A non-empty shop list stops the polling and calls the accept model with the stored
 * serial, and accept success opens the success screen and finishes this one. Running out of time,
 * the cancel button or going back while isLoading is true all go through cancelOrder, whose
 * success callback stops the timer and clears the loading state.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.HomeWheelAdapter;
import com.talvotia.mtx.domain.DateTimeItem;
import com.talvotia.mtx.domain.HomeListShopItem;
import com.talvotia.mtx.listener.CancelReserveListener;
import com.talvotia.mtx.listener.HomeApplyShopListener;
import com.talvotia.mtx.listener.ReserveShopListListener;
import com.talvotia.mtx.listener.UserAcceptShopListener;
import com.talvotia.mtx.model.CancelReserveModel;
import com.talvotia.mtx.model.HomeApplyShopModel;
import com.talvotia.mtx.model.ReserveShopListModel;
import com.talvotia.mtx.model.UserAcceptShopModel;
import com.talvotia.mtx.model.impl.CancelReserveModelImpl;
import com.talvotia.mtx.model.impl.HomeApplyShopModelImpl;
import com.talvotia.mtx.model.impl.ReserveShopListModelImpl;
import com.talvotia.mtx.model.impl.UserAcceptShopModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.ShopCountDownProgress2;
import com.jaeger.library.StatusBarUtil;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the four model listener interfaces, so each model call passes this activity and
 * receives its results through the callbacks below; it is also the click listener for every
 * tappable view.
 */
public class ShopReserveActivity extends BaseActivity implements View.OnClickListener, CancelReserveListener,
        HomeApplyShopListener, ReserveShopListListener, UserAcceptShopListener {

    private ImageView iv_back;
    private TextView tv_shopName, tv_shopType, tv_shopPrice, tv_shopAddress;
    private ImageView iv_shopimg;
    private RelativeLayout rl_address;

    private TextView tv_people, tv_week, tv_hour;
    private WheelView wv_people, wv_week, wv_time;

    private ImageView iv_boxswitch;
    /**
     * True while the three seating options are visible; switching them off also forces boxNum back
     * to 4.
     */
    private boolean isBoxOpen = false;
    private TextView tv_box_all, tv_box_box, tv_box_hall;
    /**
     * Seating choice sent as subscribeBalcony: 4 for the all option, 2 for box, 1 for hall; starts
     * at 4, the same value the all option sets.
     */
    private int boxNum = 4;

    private ShopCountDownProgress2 cdp_loading;
    private TextView tv_reserve;
    private TextView tv_reserve_message, tv_reserve_cancel;
    private RelativeLayout rl_reserve_menu, rl_reserve_progress;
    /**
     * True from apply success until the countdown finishes or a cancel succeeds; back and cancel
     * taps check it to decide whether the server request must be cancelled first.
     */
    private boolean isLoading = false;

    //数据
    private String sid;
    /**
     * Filled from intent extras in onCreate; any extra that is absent is null, and shopLat/shopLon
     * must parse as doubles for the address tap to work.
     */
    private String shopImg, shopName, shopCategory, shopPrice, shopAddress, shopLat, shopLon;
    private String shopIsMenu;
    private HomeApplyShopModel homeApplyShopModel;
    private CancelReserveModel cancelReserveModel;
    private ReserveShopListModel reserveShopListModel;
    private UserAcceptShopModel userAcceptShopModel;
    //数据
    private List<DateTimeItem> list_peoplenums;
    /**
     * list_weekTimes holds seven days at local midnight, list_hourTimes the slots still bookable
     * on the first listed day, and list_allHourTimes all 48 half-hour slots.
     */
    private List<DateTimeItem> list_weekTimes, list_hourTimes, list_allHourTimes;

    //全局变量
    private String userToken, serial;
    /**
     * Seconds left in the wait, taken from serialTime; each timer tick subtracts 10 from it.
     */
    private int loadingNum;
    private Timer shopListTimer;
    /**
     * Message codes posted by the timer thread or callbacks and handled on the main thread by
     * updateHandler.
     */
    private final int UPDATE_SHOP_LIST_CODE = 2001; // 轮询店铺列表
    private final int UPDATE_SHOP_LIST_END_CODE = 2002; // 没有店铺，计时器结束
    private final int UPDATE_RESERVE_STATUS_CODE = 2003; // 点击之后允许点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_reserve);

        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // 状态栏使用深色文字
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and later, asks for dark status bar icons so they stay readable over the
            // colour set just above.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Registers this screen with the application-wide activity list.
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sp = this.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // An empty token means no login; the reserve tap checks for the empty string before
        // sending a request.
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");

        //数据
        homeApplyShopModel = new HomeApplyShopModelImpl();
        cancelReserveModel = new CancelReserveModelImpl();
        reserveShopListModel = new ReserveShopListModelImpl();
        userAcceptShopModel = new UserAcceptShopModelImpl();
        //数据
        Intent intent = getIntent();
        // All shop details come only from these extras; nothing is loaded from the network for the
        // header.
        sid = intent.getStringExtra("sid");
        shopImg = intent.getStringExtra("shopImg");
        shopName = intent.getStringExtra("shopName");
        shopCategory = intent.getStringExtra("shopCategory");
        shopPrice = intent.getStringExtra("shopPrice");
        shopAddress = intent.getStringExtra("shopAddress");
        shopLat = intent.getStringExtra("shopLat");
        shopLon = intent.getStringExtra("shopLon");
        // Not used on this screen; it is forwarded unchanged to the success screen.
        shopIsMenu = intent.getStringExtra("ismenu");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the token again on each resume, so a token saved while another screen was in front
        // is used by later requests.
        SharedPreferences sp = this.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
    }

    //控件初始化
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.shopreserve_iv_back);
        iv_shopimg = (ImageView) findViewById(R.id.shopreserve_iv_shopimg);
        tv_shopName = (TextView) findViewById(R.id.shopreserve_tv_shopname);
        tv_shopType = (TextView) findViewById(R.id.shopreserve_tv_shoptype);
        tv_shopPrice = (TextView) findViewById(R.id.shopreserve_tv_shopprice);
        tv_shopAddress = (TextView) findViewById(R.id.shopreserve_tv_shopaddressinfo);
        rl_address = (RelativeLayout) findViewById(R.id.shopreserve_rl_address);

        tv_people = (TextView) findViewById(R.id.shopreserve_tv_people);
        tv_week = (TextView) findViewById(R.id.shopreserve_tv_week);
        tv_hour = (TextView) findViewById(R.id.shopreserve_tv_time);
        wv_people = (WheelView) findViewById(R.id.shopreserve_wv_people);
        wv_week = (WheelView) findViewById(R.id.shopreserve_wv_week);
        wv_time = (WheelView) findViewById(R.id.shopreserve_wv_time);

        iv_boxswitch = (ImageView) findViewById(R.id.shopreserve_iv_boxswitch);
        tv_box_all = (TextView) findViewById(R.id.shopreserve_tv_box_all);
        tv_box_box = (TextView) findViewById(R.id.shopreserve_tv_box_box);
        tv_box_hall = (TextView) findViewById(R.id.shopreserve_tv_box_hall);
        tv_reserve = (TextView) findViewById(R.id.shopreserve_tv_reserve);

        cdp_loading = (ShopCountDownProgress2) findViewById(R.id.shopreserve_cp_countdownProgress);
        tv_reserve_message = (TextView) findViewById(R.id.shopreserve_tv_reserve_message);
        tv_reserve_cancel = (TextView) findViewById(R.id.shopreserve_tv_reserve_cancel);
        rl_reserve_menu = (RelativeLayout) findViewById(R.id.shopreserve_rl_reservemenu);
        rl_reserve_progress = (RelativeLayout) findViewById(R.id.shopreserve_rl_reserveprogress);

        //赋值
        tv_shopName.setText(shopName);
        tv_shopType.setText(shopCategory);
        // Prefixes the per-person price label to the raw price string from the intent.
        tv_shopPrice.setText("人均￥" + shopPrice);
        tv_shopAddress.setText(shopAddress);
        UIUtils.setNetImg(this, shopImg, iv_shopimg, R.drawable.img_shopimg_default,
                R.drawable.img_shopimg_default, false, true);
        //赋值
        initMenuData();
        //点击事件
        iv_back.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        tv_reserve.setOnClickListener(this);
        iv_boxswitch.setOnClickListener(this);
        tv_box_all.setOnClickListener(this);
        tv_box_box.setOnClickListener(this);
        tv_box_hall.setOnClickListener(this);
        tv_reserve_cancel.setOnClickListener(this);
        //点击事件
    }

    /**
     * Builds the three wheel data sets (people, days, times), works out which day comes first and
     * which slots are still bookable, and passes a day-label-to-slot-labels map on to
     * initMenuAdapter.
     */
    private void initMenuData() {
        // list_peopleNum
        list_peoplenums = new ArrayList<>();
        // Index i is labelled i + 1 followed by a unit character, so the wheel offers 1 to 99
        // people; the reserve tap strips that trailing character.
        for (int i = 0; i < 99; i++) {
            DateTimeItem dateTimeItem = new DateTimeItem();
            dateTimeItem.setTime(i);
            dateTimeItem.setShowTime((i + 1) + "人");
            list_peoplenums.add(dateTimeItem);
        }

        // 预定星期
        list_weekTimes = new ArrayList<>();
        //0点时间
        Calendar calendar = Calendar.getInstance();
        // calendar is truncated to today's midnight and serves as the base for both the day list
        // and the 23:30 cut-off.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //当前时间
        Calendar cal = Calendar.getInstance();
        //正常的预定时间
        long bookingTime = cal.getTimeInMillis() + 1000 * 60 * 45;
        //正常的预定结束时间
        long bookingTime2 = calendar.getTimeInMillis() + 1000 * 60 * 60 * 23 + 1000 * 60 * 30;
        // Bookings need 45 minutes of lead time, and the last slot is 23:30. At 14:10 the earliest
        // time is 14:55, which is before 23:30, so the list starts today; at 22:50 the earliest
        // time is 23:35, so the list starts tomorrow.
        if (bookingTime < bookingTime2) {
            for (int i = 0; i < 7; i++) {
                DateTimeItem dateTimeItem = new DateTimeItem();
                // Each day is midnight plus i whole days; 86,400,000 × 7 still fits in an int, so
                // the int product does not overflow before it is added to the long.
                dateTimeItem.setTime(calendar.getTimeInMillis() + (1000 * 60 * 60 * 24 * i));
                dateTimeItem.setShowTime(UIUtils.date2Str(dateTimeItem.getTime(), "MM-dd ")
                        + UIUtils.getCurrentDayofWeek(dateTimeItem.getTime()));
                list_weekTimes.add(dateTimeItem);
            }
        } else {
            // Same seven-day list shifted by one day, so it runs from tomorrow through seven days
            // ahead.
            for (int i = 1; i < 8; i++) {
                DateTimeItem dateTimeItem = new DateTimeItem();
                dateTimeItem.setTime(calendar.getTimeInMillis() + (1000 * 60 * 60 * 24 * i));
                dateTimeItem.setShowTime(UIUtils.date2Str(dateTimeItem.getTime(), "MM-dd ")
                        + UIUtils.getCurrentDayofWeek(dateTimeItem.getTime()));
                list_weekTimes.add(dateTimeItem);
            }
        }

        list_hourTimes = new ArrayList<>();
        list_allHourTimes = new ArrayList<>();
        // Each of the 24 hours yields a :00 and a :30 slot, giving 48 entries in
        // list_allHourTimes.
        int[] allHourTime = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
        // When the list starts tomorrow, setting the threshold to 0 lets every slot through, so
        // the first day shows all 48 times.
        if (bookingTime >= bookingTime2) {
            bookingTime = 0;
        }
        for (int i = 0; i < allHourTime.length; i++) {
            // cal still holds today's date; only the HH:mm labels of these items are used later,
            // so the date part does not matter for the other days.
            cal.set(Calendar.HOUR_OF_DAY, allHourTime[i]);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            DateTimeItem dateTimeItem = new DateTimeItem();
            dateTimeItem.setTime(cal.getTimeInMillis());
            dateTimeItem.setShowTime(UIUtils.date2Str(cal.getTimeInMillis(), "HH:mm"));
            list_allHourTimes.add(dateTimeItem);

            // Keeps only slots at or after the earliest bookable time; with a 14:55 threshold,
            // 14:30 is dropped and 15:00 is the first slot kept.
            if (cal.getTimeInMillis() >= bookingTime) {
                list_hourTimes.add(dateTimeItem);
            }
            // Reuses the hour just set and moves to its half-hour slot.
            cal.set(Calendar.MINUTE, 30);
            DateTimeItem dateTimeItem2 = new DateTimeItem();
            dateTimeItem2.setTime(cal.getTimeInMillis());
            dateTimeItem2.setShowTime(UIUtils.date2Str(cal.getTimeInMillis(), "HH:mm"));
            list_allHourTimes.add(dateTimeItem2);

            if (cal.getTimeInMillis() >= bookingTime) {
                list_hourTimes.add(dateTimeItem2);
            }
        }
        // Keyed by the day's display label; the time wheel looks up its data in this map when the
        // day changes.
        HashMap<String, List<String>> hashMap = new HashMap<>();
        List<String> todayObject = new ArrayList<>();
        List<String> otherObject = new ArrayList<>();
        for (DateTimeItem dateTimeItem : list_hourTimes) {
            todayObject.add(dateTimeItem.getShowTime());
        }
        for (DateTimeItem dateTimeItem : list_allHourTimes) {
            otherObject.add(dateTimeItem.getShowTime());
        }
        for (int i = 0; i < list_weekTimes.size(); i++) {
            // Only the first listed day gets the filtered slot list; every later day shares the
            // same full list instance.
            if (i == 0) {
                hashMap.put(list_weekTimes.get(i).getShowTime(), todayObject);
            } else {
                hashMap.put(list_weekTimes.get(i).getShowTime(), otherObject);
            }
        }
        initMenuAdapter(hashMap);
    }

    /**
     * Configures the three wheels with a shared style, keeps the summary TextViews in step with
     * each selection, and joins the day wheel to the time wheel through the map.
     */
    private void initMenuAdapter(HashMap<String, List<String>> hashMap) {
        //人数
        wv_people.setWheelAdapter(new HomeWheelAdapter(ShopReserveActivity.this)); // 文本数据源
        List<String> peopleString = new ArrayList<>();
        for (DateTimeItem item : list_peoplenums) {
            peopleString.add(item.getShowTime());
        }
        wv_people.setWheelData(peopleString);  // 数据集合
        wv_people.setWheelSize(3);
        // Index 1 is the entry for two people, which becomes the default party size.
        wv_people.setSelection(1);
        wv_people.setVisibility(View.VISIBLE);
        //style
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.rgb(51, 51, 51);
        style.textColor = Color.rgb(153, 153, 153);
        style.selectedTextZoom = 1.06f;  // 1.06倍放大显示
        wv_people.setStyle(style);
        wv_people.setLoop(false);
        wv_people.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                // Appends a full-width comma so the people, day and time labels read as one
                // sentence.
                tv_people.setText(item.toString() + "，");
            }
        });
        //星期
        wv_week.setWheelAdapter(new HomeWheelAdapter(ShopReserveActivity.this)); // 文本数据源
        List<String> weekString = new ArrayList<>();
        for (DateTimeItem item : list_weekTimes) {
            weekString.add(item.getShowTime());
        }
        wv_week.setWheelData(weekString);  // 数据集合
        wv_week.setWheelSize(3);
        wv_week.setSelection(0);
        wv_week.setVisibility(View.VISIBLE);
        wv_week.setStyle(style);
        wv_week.setLoop(false);
        wv_week.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                // The summary uses a longer month-and-day format than the wheel label, built from
                // the stored midnight time of the chosen day.
                String showweek = UIUtils.date2Str(list_weekTimes.get(position).getTime(), "MM月dd日 ")
                        + UIUtils.getCurrentDayofWeek(list_weekTimes.get(position).getTime());
                tv_week.setText(showweek + "，");
                // On the first day, selects the 10:00 slot if it is still in the filtered list. If
                // 10:00 has already passed (for example, slots start at 15:00), p stays 0 and the
                // first remaining slot is selected.
                if (position == 0) {
                    int p = 0;
                    for (int i = 0; i < list_hourTimes.size(); i++) {
                        if (list_hourTimes.get(i).getShowTime().equals("10:00")) {
                            p = i;
                        }
                    }
                    wv_time.setSelection(p);
                    wv_time.setVisibility(View.VISIBLE);
                } else {
                    // Later days use the full 48-slot list, where two slots per hour make index 20
                    // the 10:00 slot.
                    wv_time.setSelection(20);
                    wv_time.setVisibility(View.VISIBLE);
                }
            }
        });
        //时刻
        wv_time.setWheelAdapter(new HomeWheelAdapter(ShopReserveActivity.this));                    // 文本数据源
        // Initial time data is the map entry for the day wheel's current selection, which was just
        // set to index 0.
        wv_time.setWheelData(hashMap.get(list_weekTimes.get(wv_week.getSelection()).getShowTime())); // 数据集合
        wv_time.setSelection(0);
        wv_time.setVisibility(View.VISIBLE);
        wv_time.setWheelSize(3);
        wv_time.setStyle(style);
        wv_time.setLoop(false);
        wv_time.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                tv_hour.setText(item.toString());
            }
        });

        // Links the day wheel to the time wheel so that changing the day swaps in the slot list
        // mapped to that day's label.
        wv_week.join(wv_time);
        wv_week.joinDatas(hashMap);
    }

    /**
     * Clears the highlight from all three seating options; callers then highlight the chosen one.
     */
    private void resetBoxViewBg() {
        tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_default);
        tv_box_box.setBackgroundResource(R.drawable.img_shopreserve_box_default);
        tv_box_hall.setBackgroundResource(R.drawable.img_shopreserve_box_default);
    }

    /**
     * Runs on each timer tick through updateHandler; when there is no network the tick is skipped
     * and only the next one retries.
     */
    private void initShopList() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            reserveShopListModel.getShopList(map, ShopReserveActivity.this);
        }
    }

    // 返回按钮交互
    private boolean isBack = false;

    /**
     * Handles the back key; when isLoading is true the screen stays open until the cancel request
     * succeeds.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isBack makes onCancelOrderSuccess leave the screen once the server confirms the
            // cancel.
            if (isLoading) {
                if (UIUtils.isNetworkAvailable()) {
                    isBack = true;
                    cancelOrder();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            } else {
                onBackPressed();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends the cancel request with only the user token; the result arrives in
     * onCancelOrderSuccess or onCancelOrderTokenError.
     */
    private void cancelOrder() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            cancelReserveModel.cancelReserve(map, ShopReserveActivity.this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown and the timer here prevents further polling and handler messages
        // after the screen is destroyed.
        super.onDestroy();
        if (cdp_loading != null) {
            cdp_loading.onCancel();
        }
        if (shopListTimer != null) {
            shopListTimer.cancel();
            shopListTimer = null;
        }
    }

    /**
     * Routes every click by view id; the back, seating, address, reserve and cancel controls each
     * have their own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopreserve_iv_back: {
                if (isLoading) {
                    if (UIUtils.isNetworkAvailable()) {
                        isBack = true;
                        cancelOrder();
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                } else {
                    onBackPressed();
                }
                break;
            }
            // Toggles the visibility of the seating options; the switch image follows the state.
            case R.id.shopreserve_iv_boxswitch: {
                if (isBoxOpen) {
                    isBoxOpen = false;
                    iv_boxswitch.setImageResource(R.drawable.img_tab_home_switch_off);
                    tv_box_all.setVisibility(View.GONE);
                    tv_box_box.setVisibility(View.GONE);
                    tv_box_hall.setVisibility(View.GONE);
                    // Switching off resets the choice to 4 and highlights the all option, so a
                    // hidden choice is never sent.
                    boxNum = 4;
                    resetBoxViewBg();
                    tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                } else {
                    isBoxOpen = true;
                    iv_boxswitch.setImageResource(R.drawable.img_tab_home_switch_on);
                    tv_box_all.setVisibility(View.VISIBLE);
                    tv_box_box.setVisibility(View.VISIBLE);
                    tv_box_hall.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.shopreserve_tv_box_all: {
                // Each option changes state only when it differs from the current choice; tapping
                // the selected option does nothing.
                if (boxNum != 4) {
                    boxNum = 4;
                    resetBoxViewBg();
                    tv_box_all.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            }
            case R.id.shopreserve_tv_box_box: {
                if (boxNum != 2) {
                    boxNum = 2;
                    resetBoxViewBg();
                    tv_box_box.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            }
            case R.id.shopreserve_tv_box_hall: {
                if (boxNum != 1) {
                    boxNum = 1;
                    resetBoxViewBg();
                    tv_box_hall.setBackgroundResource(R.drawable.img_shopreserve_box_select);
                }
                break;
            }
            // Opens the shop location in an installed map app; the check is for network only, not
            // for map app availability, which is tested below by package name.
            case R.id.shopreserve_rl_address: {
                if (UIUtils.isNetworkAvailable()) {
                    // Throws if shopLat or shopLon is null or not a number.
                    LatLng sourceLatLng = new LatLng(Double.parseDouble(shopLat), Double.parseDouble(shopLon));
                    CoordinateConverter converter = new CoordinateConverter();
                    // Converts from the BD09LL coordinate type; desLatLng is used only by the
                    // second map app, while the first app receives the raw strings.
                    converter.from(CoordinateConverter.CoordType.BD09LL);
                    converter.coord(sourceLatLng);
                    LatLng desLatLng = converter.convert();

                    // The first app is looked up by package name; its URI carries the raw
                    // coordinates, and the name and category are URI-encoded so spaces and symbols
                    // survive.
                    if (UIUtils.checkMapAppsIsExist(ShopReserveActivity.this, "com.baidu.BaiduMap")) {
                        try {
                            Intent intent = new Intent();
                            // Shop name and category are encoded before going into the URI.
                            intent.setData(Uri.parse("baidumap://map/marker?"
                                    + "location=" + shopLat + "," + shopLon
                                    + "&title=" + Uri.encode(shopName)
                                    + "&content=" + Uri.encode(shopCategory)
                                    + "&traffic=on"
                                    + "&src=andr.baidu.openAPIdemo"));
                            startActivity(intent);
                        } catch (Exception e) {
                            UIUtils.showToast("百度地图异常");
                        }
                    } else if (UIUtils.checkMapAppsIsExist(ShopReserveActivity.this, "com.autonavi.minimap")) {
                        // A failing launch shows a toast instead of crashing.
                        try {
                            //地图app 包名
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setPackage("com.autonavi.minimap");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The second app's URI takes the converted coordinates and the encoded
                            // shop name.
                            intent.setData(Uri.parse("androidamap://viewMap" +
                                    "?sourceApplication=mtx" +
                                    "&poiname=" + Uri.encode(shopName) +
                                    "&lat=" + desLatLng.latitude +
                                    "&lon=" + desLatLng.longitude +
                                    "&dev=0"));
                            startActivity(intent);
                        } catch (Exception e) {
                            UIUtils.showToast("高德地图异常");
                        }
                    } else {
                        // Shown when neither map package is installed.
                        UIUtils.showToast("本机还没有安装相关地图应用");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            }
            case R.id.shopreserve_tv_reserve: {
                // avoidRepeatClick filters rapid repeat taps before any request is built.
                if (UIUtils.avoidRepeatClick(tv_reserve)) {
                    if (UIUtils.isNetworkAvailable()) {
                        tv_reserve_message.setVisibility(View.GONE);
                        String peoplenum = wv_people.getSelectionItem().toString();
                        // Drops the trailing unit character from the people label, so a label of 3
                        // plus the unit becomes "3".
                        String subscribePeople = peoplenum.substring(0, peoplenum.length() - 1);
                        int selectedWeek = wv_week.getCurrentPosition();
                        // Falls back to the first day when the wheel reports no current position.
                        if (selectedWeek == -1) {
                            selectedWeek = 0;
                        }
                        // Combines the chosen day's date with the slot label and seconds, so the
                        // 18:30 slot becomes "yyyy-MM-dd 18:30:00".
                        String subscribeTime = UIUtils.date2Str(list_weekTimes.get(selectedWeek).getTime(), "yyyy-MM-dd")
                                + " " + wv_time.getSelectionItem().toString() + ":00";
                        // With no token, no request is sent; the login screen opens with
                        // isNotLogin set to true.
                        if (!userToken.equals("")) {
                            // The button stays disabled until onApplyShopSuccess,
                            // onApplyShopTokenError or the UPDATE_RESERVE_STATUS_CODE message
                            // enables it again.
                            tv_reserve.setEnabled(false);
                            tv_reserve.setClickable(false);
                            Map<String, String> map = new HashMap<>();
                            map.put("userToken", userToken);
                            // storeID is sent wrapped in brackets, so sid "57" is sent as "[57]";
                            // the accept request later sends the bare sid.
                            map.put("storeID", "[" + sid + "]");
                            map.put("subscribePeople", subscribePeople);
                            map.put("subscribeTime", subscribeTime);
                            // Sends the seating code 4, 2 or 1 as a string.
                            map.put("subscribeBalcony", boxNum + "");
                            map.put("dishName", shopCategory);
                            map.put("longitude", shopLon);
                            map.put("latitude", shopLat);
                            homeApplyShopModel.getApplyShop(map, ShopReserveActivity.this);
                        } else {
                            Intent intent = new Intent(ShopReserveActivity.this, LoginActivity.class);
                            intent.putExtra("isNotLogin", true);
                            startActivity(intent);
                        }
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
                break;
            }
            // The cancel button always returns to the menu panel; it contacts the server only
            // while a request is still pending.
            case R.id.shopreserve_tv_reserve_cancel: {
                if (cdp_loading != null) {
                    cdp_loading.onCancel();
                }
                rl_reserve_menu.setVisibility(View.VISIBLE);
                rl_reserve_progress.setVisibility(View.GONE);
                // Once the countdown has finished, isLoading is already false, so the button only
                // returns to the menu.
                if (isLoading) {
                    if (UIUtils.isNetworkAvailable()) {
                        cancelOrder();
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onApplyShopSuccess(String serial, String serialTime) {
        tv_reserve.setEnabled(true);
        tv_reserve.setClickable(true);
        this.serial = serial;
        // serialTime must be an integer number of seconds; any other text makes parseInt throw.
        loadingNum = Integer.parseInt(serialTime);
        isLoading = true;
        rl_reserve_menu.setVisibility(View.GONE);
        rl_reserve_progress.setVisibility(View.VISIBLE);
        // The countdown view takes milliseconds, so 30 seconds becomes 30000.
        cdp_loading.setCountdownTime(loadingNum * 1000);
        cdp_loading.startCountDownTime(new ShopCountDownProgress2.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
                isLoading = false;
                tv_reserve_message.setVisibility(View.VISIBLE);
                tv_reserve_message.setText("商户没有接单，换个条件试试");
                tv_reserve_cancel.setText("返回");
            }
        });
        if (UIUtils.isNetworkAvailable()) {
            // The first tick runs immediately and later ticks every 10 seconds on the Timer's own
            // thread, which is why each tick goes through updateHandler instead of touching views.
            shopListTimer = new Timer();
            //需要执行的代码及时长。
            shopListTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With serialTime "30", the ticks at 0, 10 and 20 seconds poll (30→20→10→0),
                    // and the tick at 30 seconds posts the end code, which cancels the request.
                    if (loadingNum > 0) {
                        loadingNum -= 10;
                        updateHandler.sendEmptyMessage(UPDATE_SHOP_LIST_CODE);
                    } else {
                        updateHandler.sendEmptyMessage(UPDATE_SHOP_LIST_END_CODE);
                    }
                }
            }, 0, 10 * 1000);
        }
    }

    @Override
    public void onApplyShopTokenError() {
        tv_reserve.setEnabled(true);
        tv_reserve.setClickable(true);
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopReserveActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onApplyShopError() {
        updateHandler.sendEmptyMessage(UPDATE_RESERVE_STATUS_CODE);
    }

    @Override
    public void onShopListSuccess(List<HomeListShopItem> shopList) {
        // A null or empty list changes nothing, so the timer keeps polling.
        if (shopList != null && shopList.size() > 0) {
            if (shopListTimer != null) {
                shopListTimer.cancel();
                shopListTimer = null;
            }
            if (UIUtils.isNetworkAvailable()) {
                Map<String, String> map = new HashMap<>();
                map.put("userToken", userToken);
                map.put("serial", serial);
                map.put("storeID", sid);
                // The accept request carries the serial from apply success and the plain shop id.
                userAcceptShopModel.getAcceptShop(map, ShopReserveActivity.this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    @Override
    public void onShopListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopReserveActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelOrderSuccess() {
        if (shopListTimer != null) {
            shopListTimer.cancel();
            shopListTimer = null;
        }
        isLoading = false;
        // isBack is set only by the back key and the back image, so a cancel started from the
        // cancel button or the end of polling does not leave the screen.
        if (isBack) {
            onBackPressed();
        }
    }

    @Override
    public void onCancelOrderTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopReserveActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it; this field is
     * created with the activity on the main thread, so every message below runs on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SHOP_LIST_CODE: {
                    initShopList();
                    break;
                }
                // Polling time is used up: the timer stops and the pending request is cancelled,
                // but only when the network is available.
                case UPDATE_SHOP_LIST_END_CODE: {
                    if (shopListTimer != null) {
                        shopListTimer.cancel();
                        shopListTimer = null;
                    }
                    if (UIUtils.isNetworkAvailable()) {
                        cancelOrder();
                    }
                    break;
                }
                // Enables the reserve button again after an apply error.
                case UPDATE_RESERVE_STATUS_CODE: {
                    tv_reserve.setEnabled(true);
                    tv_reserve.setClickable(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onAcceptSuccess(String type, String sid, String serial) {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(ShopReserveActivity.this, ReserveSuccessActivity.class);
            intent.putExtra("id", sid);
            intent.putExtra("isMap", false);   //是否通过地图进入
            intent.putExtra("shopid", this.sid);
            intent.putExtra("ismenu", this.shopIsMenu);
            startActivity(intent);
            // Finishing here keeps the back key on the success screen from returning to a
            // reservation that is already accepted.
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAcceptTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopReserveActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
