/*
 * Runs a login screen where the user signs in with a phone number and a verification code, or
 * through WeChat via the Umeng share SDK. onClick checks the network and the input, builds a
 * parameter map and passes it to a model object, and the model answers through the listener
 * methods this activity implements. Phone and WeChat success both end in loginSuccess, which saves
 * the token, refreshes the push registration and leaves the screen. A WeChat account with no bound
 * phone is sent on to BindPhoneActivity. The isNotLogin intent extra, read once in onCreate,
 * decides what back and a successful login do.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.listener.LoginCodeListener;
import com.talvotia.mtx.listener.LoginListener;
import com.talvotia.mtx.listener.WxLoginListener;
import com.talvotia.mtx.model.LoginCodeModel;
import com.talvotia.mtx.model.LoginModel;
import com.talvotia.mtx.model.RereshJPushModel;
import com.talvotia.mtx.model.WxLoginModel;
import com.talvotia.mtx.model.impl.LoginCodeModelImpl;
import com.talvotia.mtx.model.impl.LoginModelImpl;
import com.talvotia.mtx.model.impl.RefreshJPushModelImpl;
import com.talvotia.mtx.model.impl.WxLoginModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.MyCountTimer;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginCodeListener, LoginListener, WxLoginListener {
    /**
     * Seconds left in the code countdown. initView multiplies it by 1000 to size the timer, onTick
     * lowers it by one per tick but never below zero, and onFinish sets it back to 60.
     */
    private int countDownNumber = 60;//倒计时时间
    /**
     * Built in initView, started by onLoginCodeSuccess, then cancelled and set to null in
     * onDestroy, so a callback that arrives after destruction finds null and skips the start.
     */
    private MyCountTimer myCountTimer;//定时器
    private EditText et_username;
    private EditText et_psd;
    private TextView tv_code;
    private TextView tv_login;
    private LinearLayout ll_company;
    private ImageView iv_back;
    private ImageView iv_weixin;
    private ImageView iv_qq;
    private ImageView iv_codeimg;

    private LoginCodeModel loginCodeModel;//获取验证码
    private LoginModel loginModel;//登录
    private RereshJPushModel rereshJPushModel;//刷新极光推送
    private WxLoginModel wxLoginModel;//微信登录
    /**
     * Read from the launching intent's isNotLogin extra, default false. When true, the back arrow
     * shows, back returns to the caller and a successful login just finishes. When false, the
     * arrow is hidden, back calls the application's exit and success opens TabMainActivity.
     */
    private boolean isNotLogin = false;//是否没有登录过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //修改状体栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            //状态栏颜色设为白色
            StatusBarUtil.setColor(this, getResources().getColor(R.color.color_white), 0);
            //修改状态色为黑色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // VERSION_CODES.BASE is API level 1, so the outer block runs on every device. The
                // light status bar flag exists only from API 23 (M), hence the inner check; it
                // makes the status bar icons dark so they show on the white bar.
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Registers this screen with the application singleton, whose exit() onKeyDown calls.
        UILApplication.getInstance().addActivity(this);

        loginCodeModel = new LoginCodeModelImpl();
        loginModel = new LoginModelImpl();
        rereshJPushModel = new RefreshJPushModelImpl();
        wxLoginModel = new WxLoginModelImpl();
        isNotLogin = this.getIntent().getBooleanExtra("isNotLogin", false);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        et_username = (EditText) findViewById(R.id.login_et_username);
        et_psd = (EditText) findViewById(R.id.login_et_userpsd);
        tv_code = (TextView) findViewById(R.id.login_tv_code);
        tv_login = (TextView) findViewById(R.id.login_tv_login);
        ll_company = (LinearLayout) findViewById(R.id.login_ll_company);
        iv_back = (ImageView) findViewById(R.id.login_iv_back);
        iv_weixin = (ImageView) findViewById(R.id.login_iv_weixin);
        iv_qq = (ImageView) findViewById(R.id.login_iv_qq);
        iv_codeimg = (ImageView) findViewById(R.id.login_iv_codeimg);


        if (isNotLogin) {
            iv_back.setVisibility(View.VISIBLE);
        } else {
            iv_back.setVisibility(View.GONE);
        }

        //文本框禁止输入特殊字符
        UIUtils.setEditTextInhibitInputSpeChat(et_username);
        UIUtils.setEditTextInhibitInputSpeChat(et_psd);

        // The length is fixed when the timer is built: 60 × 1000 = 60000 ms with a tick every 1000
        // ms, so about one tick per second for one minute.
        myCountTimer = new MyCountTimer(countDownNumber * 1000, 1000, tv_code, "验证码") {
            // When the minute ends, this undoes what onLoginCodeSuccess changed: the code button
            // is enabled again and gets back its label and normal image.
            @Override
            public void onFinish() {
                super.onFinish();
                countDownNumber = 60;
                tv_code.setText("获取验证码");
                tv_code.setEnabled(true);
                tv_code.setClickable(true);
                iv_codeimg.setImageResource(R.drawable.img_login_code_normal);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                if (countDownNumber >= 1) {
                    countDownNumber--;
                }
            }
        };


        // The two watchers mirror each other. The login button takes its highlighted background
        // and dark text only when both fields are non-blank after trimming. Both watchers are
        // needed because either field can be edited last. For example, a phone number with a code
        // of three spaces still counts as blank and keeps the normal white-text style.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotBlank(et_psd.getText().toString().trim()) && StringUtils.isNotBlank(s.toString().trim())) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotBlank(et_username.getText().toString().trim()) && StringUtils.isNotBlank(s.toString().trim())) {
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
        ll_company.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from changing the views of a destroyed screen.
        if (myCountTimer != null) {
            myCountTimer.cancel();
            myCountTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, isNotLogin chooses between the application's exit and normal back
        // navigation. False is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键事件
            if (!isNotLogin) {
                UILApplication.getInstance().exit();
            } else {
                this.onBackPressed();
            }

        }
        return false;

    }

    /**
     * 友盟授权回调
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                if (platform == SHARE_MEDIA.WEIXIN) {
                    //微信登录授权
                    if (data.containsKey("openid")) {
                        //微信登录开始请求数据
                        if (UIUtils.isNetworkAvailable()) {
                            //微信登录接口
                            if (UIUtils.isNetworkAvailable()) {
                                // The openid and access_token from the WeChat authorization go to
                                // the WeChat login model, which answers through onWxLoginSuccess
                                // or onWxLoginUnBindError.
                                Map<String, String> map = new HashMap<>();
                                map.put("open_id", data.get("openid"));//微信openid
                                map.put("wx_token", data.get("access_token"));//微信授权token
                                wxLoginModel.getWxLogin(map, LoginActivity.this);
                            } else {
                                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                            }

                        } else {
                            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                        }

                    } else {
                        UIUtils.showToast("登录授权错误");
                    }

                } else if (platform == SHARE_MEDIA.QQ) {
                    //QQ登录授权
                    String loginQQUID = "";//qqunionid
                    Log.e("eeee", data.keySet().toString());
                    // Concatenating onto an empty string turns a missing uid into the text "null",
                    // so the equals checks catch an absent key. If uid is missing, openid is
                    // tried; if both are missing, a failure toast is shown.
                    loginQQUID += data.get("uid");
                    if (loginQQUID.equals("null")) {
                        loginQQUID = "" + data.get("openid");//qqopenid
                    }
                    if (loginQQUID.equals("null")) {
                        UIUtils.showToast("获取用户信息失败，请稍后重试");
                    } else {
                        if (UIUtils.isNetworkAvailable()) {


                        } else {
                            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                        }

                    }
                }
            } else {
                UIUtils.showToast("登录授权错误");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            UIUtils.showToast("登录失败，请稍后重试");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UIUtils.showToast("取消登录");

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the external authorization screen on to the Umeng SDK, which is how
        // the outcome of doOauthVerify reaches umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_login://登录
                // Phone login needs a network, a non-blank phone that passes isPhone and a
                // non-blank code. The trimmed pair goes to loginModel, which answers through
                // onLoginSuccess. When isPhone rejects the number, this branch shows nothing.
                if (UIUtils.isNetworkAvailable()) {
                    String username = et_username.getText().toString().trim();
                    String userpsw = et_psd.getText().toString().trim();
                    if (StringUtils.isNotBlank(username)) {
                        if (UIUtils.isPhone(username)) {
                            if (StringUtils.isNotBlank(userpsw)) {
                                //验证码可用
                                Map<String, String> map = new HashMap<>();
                                map.put("phoneNumber", username);
                                map.put("code", userpsw);
                                loginModel.getLogin(map, LoginActivity.this);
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
            case R.id.login_tv_code://验证码
                // Sends the phone number with the device id. The button is locked and the
                // countdown started only once onLoginCodeSuccess is called back.
                if (UIUtils.isNetworkAvailable()) {
                    String phone = et_username.getText().toString().trim();
                    if (StringUtils.isNotBlank(phone)) {
                        if (UIUtils.isPhone(phone)) {
                            //获取验证码
                            Map<String, String> map = new HashMap<>();
                            map.put("phoneNumber", phone);
                            map.put("imei", UIUtils.getDeviceId());
                            loginCodeModel.getLoginCode(map, LoginActivity.this);
                        }

                    } else {
                        UIUtils.showToast("请输入手机号");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            case R.id.login_ll_company://商务人员入驻
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(LoginActivity.this, ApplyCompanyActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            case R.id.login_iv_back://返回
                this.onBackPressed();
                break;
            case R.id.login_iv_weixin://微信登录
                if (UIUtils.isNetworkAvailable()) {
                    //判断是否安装微信APP
                    if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    } else {
                        UIUtils.showToast("请安装微信客户端");
                    }

                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }


                break;
            case R.id.login_iv_qq://QQ登录
                if (UIUtils.isNetworkAvailable()) {


                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码回调
     */
    @Override
    public void onLoginCodeSuccess() {
        // Locks the code button and swaps its image while the one-minute countdown runs; the
        // timer's onFinish unlocks it.
        tv_code.setEnabled(false);
        tv_code.setClickable(false);
        iv_codeimg.setImageResource(R.drawable.img_login_code_selected);
        if (myCountTimer != null) {
            myCountTimer.start();
        }
    }

    /**
     * 登录成功回调
     */
    @Override
    public void onLoginSuccess(String token) {
        loginSuccess(token);
    }

    /**
     * 微信登录成功回调
     */
    @Override
    public void onWxLoginSuccess(String token) {
        loginSuccess(token);
    }

    /**
     * 微信未绑定手机号
     */
    @Override
    public void onWxLoginUnBindError(String open_id, String wx_token) {
        //请绑定手机号
        bindPhone(open_id, wx_token);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(String open_id, String wx_token) {
        // Passes isNotLogin and the WeChat open_id and token as extras, then finishes this screen
        // so it is removed from the back stack.
        Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
        intent.putExtra("isNotLogin", isNotLogin);
        intent.putExtra("open_id", open_id);
        intent.putExtra("wx_token", wx_token);
        startActivity(intent);
        finish();
    }

    /**
     * 登录成功
     */
    private void loginSuccess(String token) {
        //登录返回数据正确
        SharedPreferences sps = LoginActivity.this.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // apply() writes the token to disk in the background, while reads of SPS_TOKEN through
        // these preferences see the new value at once.
        SharedPreferences.Editor editor = sps.edit();
        editor.putString(ConstantUtil.SPS_TOKEN, token);
        editor.apply();
        // Sends the new token with the JPush registration id to the refresh model. This runs
        // before the network check below and waits for no callback.
        Map<String, String> map = new HashMap<>();
        map.put("userToken", token);
        map.put("jPushId", JPushInterface.getRegistrationID(LoginActivity.this));
        rereshJPushModel.refreshJPush(map);

        // With no network the token is already saved, but the screen stays open with a toast.
        // Otherwise, when isNotLogin is false, a tabmain_home EventItem is posted on the default
        // EventBus and TabMainActivity opens. When it is true, the screen just finishes.
        if (UIUtils.isNetworkAvailable()) {
            if (!isNotLogin) {
                //跳转到首页
                EventItem eventItem = new EventItem("tabmain_home");
                EventBus.getDefault().post(eventItem);
                startActivity(new Intent(LoginActivity.this, TabMainActivity.class));
                finish();
            } else {
                finish();
            }

        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

    }
}
