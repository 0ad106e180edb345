/*
 * Settings screen that keeps a Wi-Fi update switch in shared preferences, shows the logout row
 * only when a saved token is non-empty, and sends taps to back, about us, user info or login, and
 * logout. onCreate sets up the layout and status bar, registers the activity with the application
 * object and gets the share API, then initView reads the switch state and wires every click to
 * onClick. onResume re-reads the token each time the screen comes back, so a login done elsewhere
 * changes the logout visibility and the user-info branch. Logout needs a network connection; it
 * clears the token, revokes WeChat authorization and closes the screen.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back,iv_wifiUpdate;
    private RelativeLayout rl_userinfo,rl_aboutus,rl_line3;
    private TextView tv_logout;
    /**
     * In-memory copy of the stored switch; onClick flips it and writes it back so the field and
     * preference stay equal.
     */
    private boolean isWifiUpdate;
    /**
     * Filled in onResume, which runs before any click, so onClick never sees it null; an empty
     * string means not logged in.
     */
    private String userToken;

    private UMShareAPI mShareAPI = null;

    /**
     * Every callback is empty, so the outcome of the revoke call made on logout is never acted on.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setColor(SettingActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        // The light status bar flag exists only from API 23 (M), hence the version check; layout
        // fullscreen lets content draw under the bar.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(SettingActivity.this);

        // Obtained before initView wires clicks, because the logout branch calls it.
        mShareAPI = UMShareAPI.get(this);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.setting_iv_back);
        rl_userinfo = (RelativeLayout) findViewById(R.id.setting_rl_userinfo);
        rl_aboutus = (RelativeLayout) findViewById(R.id.setting_rl_aboutus);
        tv_logout = (TextView) findViewById(R.id.setting_tv_logout);
        rl_line3 = (RelativeLayout) findViewById(R.id.setting_line3);
        iv_wifiUpdate = (ImageView) findViewById(R.id.setting_iv_wifiupdate);

        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // Defaults to true when nothing has been saved, so a fresh install shows the switch on.
        isWifiUpdate = sp.getBoolean(ConstantUtil.SPS_ISWIFIUPDATE, true);
        if (isWifiUpdate) {
            iv_wifiUpdate.setImageResource(R.drawable.img_tab_home_switch_on);
        } else {
            iv_wifiUpdate.setImageResource(R.drawable.img_tab_home_switch_off);
        }

        iv_back.setOnClickListener(this);
        rl_userinfo.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        iv_wifiUpdate.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否登录
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME,MODE_PRIVATE);
        // Read on every resume rather than once in onCreate, so returning from the login screen
        // updates this screen.
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        // An empty token hides both the logout text and the rl_line3 row next to it.
        if (userToken.equals("")) {
            rl_line3.setVisibility(View.GONE);
            tv_logout.setVisibility(View.GONE);
        } else {
            rl_line3.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_iv_back:
                onBackPressed();
                break;
            case R.id.setting_iv_wifiupdate:
                SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME,MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Flips the state, e.g. a stored true becomes false, the off icon is shown and
                // false is saved.
                if (isWifiUpdate) {
                    isWifiUpdate = false;
                    iv_wifiUpdate.setImageResource(R.drawable.img_tab_home_switch_off);
                } else {
                    isWifiUpdate = true;
                    iv_wifiUpdate.setImageResource(R.drawable.img_tab_home_switch_on);
                }
                editor.putBoolean(ConstantUtil.SPS_ISWIFIUPDATE, isWifiUpdate);
                // apply writes to disk in the background; the field already holds the new value
                // for the next tap.
                editor.apply();
                break;
            case R.id.setting_rl_aboutus:
                //判断网络是否连接
                if (UIUtils.isNetworkAvailable()) {
                    Intent aboutusIntent = new Intent(this, AboutusActivity.class);
                    startActivity(aboutusIntent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.setting_rl_userinfo:
                //判断网络是否连接
                if (UIUtils.isNetworkAvailable()) {
                    // Uses the token from the last onResume: a non-empty token opens user info, an
                    // empty one opens login with isNotLogin set to true.
                    if(!userToken.equals("")){
                        Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                        startActivity(userInfoIntent);
                    }else {
                        Intent loginIntent = new Intent(this, LoginActivity.class);
                        loginIntent.putExtra("isNotLogin",true);
                        startActivity(loginIntent);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.setting_tv_logout:
                //判断网络是否连接
                if (UIUtils.isNetworkAvailable()) {
                    SharedPreferences sp1 = getSharedPreferences(ConstantUtil.SPS_NAME,MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp1.edit();
                    // Saving an empty token is what onResume and the user-info branch read as
                    // logged out.
                    editor1.putString(ConstantUtil.SPS_TOKEN, "");
                    editor1.apply();
                    //退出微信登录
                    mShareAPI.deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    // Closes the screen right after the revoke call is made; the empty listener
                    // means the outcome is not waited on.
                    this.finish();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            default:
                break;
        }
    }
}
