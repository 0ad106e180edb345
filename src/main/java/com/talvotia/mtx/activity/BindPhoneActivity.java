/*
 * Screen that binds a phone number, confirmed by a verification code, to the open_id and wx_token
 * passed in the intent. The code button requests a code through LoginCodeModel, and on success
 * onLoginCodeSuccess locks the button and starts a 60-second MyCountTimer whose onFinish unlocks
 * it again. The bind button sends phone, code, wx_token and open_id to WxBindPhoneModel.
 * onWxBindPhoneSuccess then stores the returned token, reports the push registration id, and
 * either opens the main tab screen or just finishes, depending on isNotLogin. Two text watchers
 * restyle the bind button from both fields, and with isNotLogin false the back action exits the
 * whole app.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.listener.LoginCodeListener;
import com.talvotia.mtx.listener.WxBindPhoneListener;
import com.talvotia.mtx.model.LoginCodeModel;
import com.talvotia.mtx.model.RereshJPushModel;
import com.talvotia.mtx.model.WxBindPhoneModel;
import com.talvotia.mtx.model.impl.LoginCodeModelImpl;
import com.talvotia.mtx.model.impl.RefreshJPushModelImpl;
import com.talvotia.mtx.model.impl.WxBindPhoneModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.MyCountTimer;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 类名：绑定手机号页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, LoginCodeListener, WxBindPhoneListener {
    //声明变量
    private boolean isNotLogin;
    /**
     * iv_codeimg mirrors the code button: it shows the selected image while the countdown runs and
     * the normal image once it ends.
     */
    private ImageView iv_back, iv_codeimg;
    private EditText et_username, et_psd;
    private TextView tv_code, tv_login;
    private MyCountTimer myCountTimer;
    private LoginCodeModel loginCodeModel;
    private RereshJPushModel rereshJPushModel;
    /**
     * Seconds left in the countdown; it seeds the timer length, drops by one per tick and is set
     * back to 60 in onFinish.
     */
    private int countDownNumber = 60;
    private WxBindPhoneModel wxBindPhoneModel;
    /**
     * Read from intent extras, so they are null when the extra is absent, and they are then put
     * into the bind request as null values.
     */
    private String open_id;
    private String wx_token;


    /**
     * 界面初始化的方法
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setColor(BindPhoneActivity.this, getResources().getColor(R.color.color_white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            //两个 flag 可以一起设置
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);
        loginCodeModel = new LoginCodeModelImpl();
        rereshJPushModel = new RefreshJPushModelImpl();
        wxBindPhoneModel = new WxBindPhoneModelImpl();
        // Defaults to false when the extra is missing, so such an intent gets exit-on-back and the
        // open-main-screen-after-bind behaviour.
        isNotLogin = getIntent().getBooleanExtra("isNotLogin", false);
        open_id = getIntent().getStringExtra("open_id");
        wx_token = getIntent().getStringExtra("wx_token");
        initView();
    }


    /**
     * 初始化界面，findViewById等操作
     */
    private void initView() {
        et_username = (EditText) findViewById(R.id.bindphone_et_username);
        et_psd = (EditText) findViewById(R.id.bindphone_et_userpsd);
        tv_code = (TextView) findViewById(R.id.bindphone_tv_code);
        tv_login = (TextView) findViewById(R.id.bindphone_tv_login);
        iv_back = (ImageView) findViewById(R.id.bindphone_iv_back);
        iv_codeimg = (ImageView) findViewById(R.id.bindphone_iv_codeimg);
        UIUtils.setEditTextInhibitInputSpeChat(et_username);
        UIUtils.setEditTextInhibitInputSpeChat(et_psd);
        // The timer runs 60 × 1000 = 60000 ms with a 1000 ms tick. The total is fixed here at
        // construction, so later changes to countDownNumber do not change how long the timer runs.
        myCountTimer = new MyCountTimer(countDownNumber * 1000, 1000, tv_code, "验证码") {
            @Override
            public void onFinish() {
                super.onFinish();
                // Undoes onLoginCodeSuccess: the button becomes enabled and clickable again and
                // the counter is reset for the next run.
                countDownNumber = 60;
                tv_code.setText("获取验证码");
                tv_code.setEnabled(true);
                tv_code.setClickable(true);
                iv_codeimg.setImageResource(R.drawable.img_login_code_normal);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                // The guard stops the counter at zero even if an extra tick arrives.
                if (countDownNumber >= 1) {
                    countDownNumber--;
                }
            }
        };


        // Both watchers apply one rule: the bind button is highlighted only when both the phone
        // and the code are non-blank after trimming. Each watcher reads the other field itself,
        // because editable holds only the field it watches.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Despite its name, username here holds the code field's text.
                String username = et_psd.getText().toString().trim();
                String editname = editable.toString().trim();
                // This only changes the button's look and does not enable or disable it; the click
                // handler checks both fields again.
                if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(editname)) {
                    tv_login.setBackgroundResource(R.drawable.img_login_login_selected);
                    tv_login.setTextColor(Color.parseColor("#333333"));
                } else {
                    tv_login.setBackgroundResource(R.drawable.img_login_login_normal);
                    tv_login.setTextColor(Color.parseColor("#ffffff"));

                }
            }
        });
        et_psd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String username = et_username.getText().toString().trim();
                String editname = editable.toString().trim();
                if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(editname)) {
                    tv_login.setBackgroundResource(R.drawable.img_login_login_selected);
                    tv_login.setTextColor(Color.parseColor("#333333"));
                } else {
                    tv_login.setBackgroundResource(R.drawable.img_login_login_normal);
                    tv_login.setTextColor(Color.parseColor("#ffffff"));

                }
            }
        });

        tv_login.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching views after destroy. Setting the field to
        // null also makes onLoginCodeSuccess skip the timer from then on.
        if (myCountTimer != null) {
            myCountTimer.cancel();
            myCountTimer = null;
        }
    }

    /**
     * 重写父类的按键监听事件，当点击返回键时，未登录则退出应用，否则返回
     *
     * @param keyCode 被点击的建的值
     * @param event   事件
     * @return 始终返回false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With isNotLogin false, back quits the app through UILApplication.exit instead of
            // returning to a previous screen.
            if (!isNotLogin) {
                UILApplication.getInstance().exit();
            } else {
                onBackPressed();
            }
        }
        return false;
    }


    /**
     * 重写的点击监听方法,在这个方法中进行点击事件的监听和不同事件的处理
     *
     * @param v 被点击的View事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.bindphone_iv_back:
                // The on-screen back arrow follows the same rule as the hardware back key in
                // onKeyDown.
                if (!isNotLogin) {
                    UILApplication.getInstance().exit();
                } else {
                    onBackPressed();
                }
                break;
            //获取验证码
            case R.id.bindphone_tv_code:
                // A code is requested only for a non-blank phone that passes isPhone, and the
                // device id from UIUtils.getDeviceId goes with it. A failed isPhone shows no toast
                // from this method.
                if (UIUtils.isNetworkAvailable()) {
                    String username = et_username.getText().toString().trim();
                    if (StringUtils.isNotBlank(username)) {//判断是否为空
                        if (UIUtils.isPhone(username)) {//判断是否为手机号码
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("phoneNumber", username);
                            params.put("imei", UIUtils.getDeviceId());
                            loginCodeModel.getLoginCode(params, this);
                        }
                    } else {
                        UIUtils.showToast("请输入手机号");

                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);

                }
                break;
            //绑定手机号
            case R.id.bindphone_tv_login:
                if (UIUtils.isNetworkAvailable()) {
                    String username = et_username.getText().toString().trim();
                    String psd = et_psd.getText().toString().trim();
                    // Check order: blank phone gives a toast, a non-blank phone failing isPhone
                    // gives nothing here, and a blank code gives a toast.
                    if (StringUtils.isNotBlank(username)) {//判断是否为空
                        if (UIUtils.isPhone(username)) {//判断是否为手机号码
                            if (StringUtils.isNotBlank(psd)) {//判断是否为空
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("phoneNumber", username);
                                params.put("code", psd);
                                params.put("wx_token", wx_token);
                                params.put("open_id", open_id);
                                wxBindPhoneModel.getWxBindPhone(params, this);

                            } else {
                                UIUtils.showToast("请输入验证码");

                            }
                        }
                    } else {
                        UIUtils.showToast("请输入手机号");

                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);

                }

                break;
        }
    }

    /**
     * 获取验证码后的回调接口
     */
    @Override
    public void onLoginCodeSuccess() {
        // Both enabled and clickable are turned off so that taps during the countdown cannot
        // request another code; onFinish turns both back on.
        tv_code.setEnabled(false);
        tv_code.setClickable(false);
        iv_codeimg.setImageResource(R.drawable.img_login_code_selected);
        // myCountTimer is null only after onDestroy, and then no countdown is started.
        if (myCountTimer != null) {
            myCountTimer.start();
        }
    }

    /**
     * 微信绑定手机号码服务的回调接口
     *
     * @param userToken
     */
    @Override
    public void onWxBindPhoneSuccess(String userToken) {
        //存储token
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getString in this process already sees the new token.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(ConstantUtil.SPS_TOKEN, userToken);
        edit.apply();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userToken", userToken);
        // The push registration id is sent without a listener, so its result is not handled on
        // this screen.
        params.put("jPushId", JPushInterface.getRegistrationID(this));
        rereshJPushModel.refreshJPush(params);
        // The token is saved and the push refresh sent before this network check. Offline, only
        // the navigation is skipped: the user stays here and sees the toast.
        if (UIUtils.isNetworkAvailable()) {
            if (!isNotLogin) {
                // When isNotLogin is false, an EventItem with the value "tabmain_home" is posted
                // on the default EventBus before the main tab screen is opened and this one
                // finished.
                EventItem eventItem = new EventItem("tabmain_home");
                EventBus.getDefault().post(eventItem);
                startActivity(new Intent(this, TabMainActivity.class));
                finish();
            } else {
                finish();
            }
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
