/*
 * Runs a phone-number and verification-code login screen with no social sign-in. onClick checks
 * the network and the input, builds parameter maps and passes them to a code model or a login
 * model, which answer through onLoginCodeSuccess and onLoginSuccess. A successful login saves the
 * token and refreshes the push registration. Then, depending on the isNotLogin intent extra read
 * in onCreate, it opens TabMainActivity or finishes.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import com.talvotia.mtx.model.LoginCodeModel;
import com.talvotia.mtx.model.LoginModel;
import com.talvotia.mtx.model.RereshJPushModel;
import com.talvotia.mtx.model.impl.LoginCodeModelImpl;
import com.talvotia.mtx.model.impl.LoginModelImpl;
import com.talvotia.mtx.model.impl.RefreshJPushModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.MyCountTimer;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LoginActivity3 extends BaseActivity implements View.OnClickListener, LoginCodeListener, LoginListener{
    /**
     * Seconds left in the code countdown. It sizes the timer in initView, drops by one per tick
     * down to zero and goes back to 60 in onFinish.
     */
    private int countDownNumber = 60;//倒计时时间
    private MyCountTimer myCountTimer;//定时器
    private EditText et_username;
    private EditText et_psd;
    private TextView tv_code;
    private TextView tv_login;
    private LinearLayout ll_company;
    private ImageView iv_back;

    private LoginCodeModel loginCodeModel;//获取验证码
    private LoginModel loginModel;//登录
    private RereshJPushModel rereshJPushModel;//刷新极光推送
    /**
     * From the launching intent's isNotLogin extra, default false. It controls whether the back
     * arrow shows, what the back key does and where a successful login goes.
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
                // BASE is API level 1, so the outer check passes on every device. The light status
                // bar flag needs API 23 (M) and darkens the status bar icons against the white
                // bar.
                View decorView = this.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        UILApplication.getInstance().addActivity(this);

        loginCodeModel = new LoginCodeModelImpl();
        loginModel = new LoginModelImpl();
        rereshJPushModel = new RefreshJPushModelImpl();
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

        if (isNotLogin) {
            iv_back.setVisibility(View.VISIBLE);
        } else {
            iv_back.setVisibility(View.GONE);
        }

        //文本框禁止输入特殊字符
        UIUtils.setEditTextInhibitInputSpeChat(et_username);
        UIUtils.setEditTextInhibitInputSpeChat(et_psd);

        // Built once with 60 × 1000 = 60000 ms and a 1000 ms interval; the int argument is
        // computed here, so later changes to countDownNumber do not alter this timer. onFinish
        // restores the plain 验证码 label and enables the button again.
        myCountTimer = new MyCountTimer(countDownNumber * 1000, 1000, tv_code, "验证码") {
            @Override
            public void onFinish() {
                super.onFinish();
                countDownNumber = 60;
                tv_code.setText("验证码");
                tv_code.setEnabled(true);
                tv_code.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                if(countDownNumber>=1){
                    countDownNumber--;
                }
            }
        };

        tv_login.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        ll_company.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick changes views after destruction, and the null lets
        // onLoginCodeSuccess skip starting it.
        if(myCountTimer!=null){
            myCountTimer.cancel();
            myCountTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When isNotLogin is false, back calls the application's exit; otherwise it performs
        // normal back navigation. False is returned for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //按返回键事件
            if(!isNotLogin){
                UILApplication.getInstance().exit();
            }else{
                this.onBackPressed();
            }

        }
        return false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_tv_login://登录
                // Login needs a network, a non-blank phone that passes isPhone and a non-blank
                // code. The trimmed pair goes to loginModel, which answers through onLoginSuccess.
                // A phone rejected by isPhone gets no toast here.
                if(UIUtils.isNetworkAvailable()){
                    String username = et_username.getText().toString().trim();
                    String userpsw = et_psd.getText().toString().trim();
                    if(StringUtils.isNotBlank(username)){
                        if(UIUtils.isPhone(username)){
                            if(StringUtils.isNotBlank(userpsw)){
                                //验证码可用
                                Map<String,String> map = new HashMap<>();
                                map.put("phoneNumber",username);
                                map.put("code",userpsw);
                                loginModel.getLogin(map,LoginActivity3.this);
                            }else{
                                UIUtils.showToast("请输入验证码");
                            }
                        }

                    }else{
                        UIUtils.showToast("请输入手机号");
                    }
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            case R.id.login_tv_code://验证码
                // Sends the phone number and the device id. The button is locked and the countdown
                // started only once onLoginCodeSuccess is called.
                if(UIUtils.isNetworkAvailable()){
                    String phone = et_username.getText().toString().trim();
                    if(StringUtils.isNotBlank(phone)){
                        if(UIUtils.isPhone(phone)){
                            //获取验证码
                            Map<String,String> map = new HashMap<>();
                            map.put("phoneNumber",phone);
                            map.put("imei", UIUtils.getDeviceId());
                            loginCodeModel.getLoginCode(map,LoginActivity3.this);
                        }

                    }else{
                        UIUtils.showToast("请输入手机号");
                    }
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            case R.id.login_ll_company://商务人员入驻
                if(UIUtils.isNetworkAvailable()){
                    startActivity(new Intent(LoginActivity3.this, ApplyCompanyActivity.class));
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

                break;
            case R.id.login_iv_back://返回
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginCodeSuccess() {
        // Logs the success, then disables the code button until the timer's onFinish enables it
        // again.
        UIUtils.setLogInfo("logincode", "success");
        tv_code.setEnabled(false);
        tv_code.setClickable(false);
        // Depends on myCountTimer having been created in initView and not yet released in onDestroy.
        if (myCountTimer != null) {
            myCountTimer.start();
        }
    }

    @Override
    public void onLoginSuccess(String token) {
        //登录返回数据正确
        SharedPreferences sps = LoginActivity3.this.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background, while reads of SPS_TOKEN through these preferences see
        // the new token at once.
        SharedPreferences.Editor editor = sps.edit();
        editor.putString(ConstantUtil.SPS_TOKEN,token);
        editor.apply();
        // The JPush registration id is refreshed under the new token before the network check
        // below, whatever that check finds.
        Map<String,String> map = new HashMap<>();
        map.put("userToken",token);
        map.put("jPushId", JPushInterface.getRegistrationID(LoginActivity3.this));
        rereshJPushModel.refreshJPush(map);

        // Without network the token stays saved and the screen stays open with a toast. Otherwise,
        // when isNotLogin is false, tabmain_home is posted on EventBus and TabMainActivity opens;
        // when it is true, the screen just finishes.
        if(UIUtils.isNetworkAvailable()){
            if(!isNotLogin){
                //跳转到首页
                EventItem eventItem = new EventItem("tabmain_home");
                EventBus.getDefault().post(eventItem);
                startActivity(new Intent(LoginActivity3.this, TabMainActivity.class));
                finish();
            }else{
                finish();
            }

        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
