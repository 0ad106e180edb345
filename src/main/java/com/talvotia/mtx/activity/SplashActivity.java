/*
 * Runs the launch screen: it shows a background image and sets the Wi-Fi reminder preference. It
 * then gates startup on three runtime permissions before checking the saved user token and routing
 * to the guide or the main screen. On Android 6.0 and later, initPermission requests only the
 * missing permissions; a full grant, or an older platform, leads to initData. Any denial shows a
 * dialog whose settings button comes back through onActivityResult to initPermission. initData
 * waits 1.5 seconds on a Timer thread and calls checkToken, which sends the stored token to
 * CheckTokenModel with this activity as listener. onSuccess and onError both rewrite the stored
 * token and then call loadView, which picks the next activity from the "isFirst" preferences that
 * SplashActivity2 writes.
 */
package com.talvotia.mtx.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.CheckTokenListener;
import com.talvotia.mtx.model.CheckTokenModel;
import com.talvotia.mtx.model.impl.CheckTokenModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏页
 */
public class SplashActivity extends BaseActivity implements CheckTokenListener {

    /**
     * Request code shared by every permission request in initPermission and matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_EXTER = 2001;

    private ImageView iv_bg;

    /**
     * Created only when initData finds a network. It is cancelled in onDestroy so that a pending
     * token check does not run after the screen is gone.
     */
    private Timer timer;

    private Dialog permissionDialog;

    private CheckTokenModel checkTokenModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        checkTokenModel = new CheckTokenModelImpl();
        initView();
        // Permission handling comes last because it may continue at once into initData and the
        // token check.
        initPermission();
    }

    private void initView(){
        iv_bg = (ImageView) findViewById(R.id.splash_iv_bg);
        UIUtils.setNetImg(this,R.drawable.img_splash_bg1,iv_bg,R.drawable.img_splash_bg1,R.drawable.img_splash_bg1,
                false,false);
        //初始化SharedPreferences--是否 Wi-Fi下无提示流量消费的问题
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME,MODE_PRIVATE);
        SharedPreferences.Editor editor = sps.edit();
        // Overwritten with true on every launch, so no earlier value of this flag survives a
        // restart.
        editor.putBoolean(ConstantUtil.SPS_WIFIREMIND,true);
        editor.apply();
    }
    private void initData(){
        // Without a network the flow goes no further from this call than the toast.
        if(UIUtils.isNetworkAvailable()){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkToken();
                }
            },1500);//延时1.5S
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 验证token有效性
     */
    private void checkToken(){
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        //读取保存的token
        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
        // The network is checked again because it may have dropped during the delay. If it has, no
        // request is made and neither callback runs.
        if(UIUtils.isNetworkAvailable()){
            Map<String,String> params = new HashMap<>();
            params.put("userToken",token);
            checkTokenModel.getCheckToken(params,this);
        }
    }

    private void initPermission(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int writepermission = ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int locationpermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int phonestatepermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // The outer test only asks whether at least one of the three permissions is missing;
            // if none is, initData runs directly.
            if(writepermission!= PackageManager.PERMISSION_GRANTED
                    ||locationpermission!=PackageManager.PERMISSION_GRANTED
                    ||phonestatepermission!=PackageManager.PERMISSION_GRANTED) {
                // The chain tests every combination of missing permissions, pairs before singles,
                // so each request lists exactly the missing ones. For example, with storage and
                // location denied but phone state granted, the first test fails and the second
                // matches, requesting those two.
                if(writepermission!= PackageManager.PERMISSION_GRANTED
                        &&locationpermission!=PackageManager.PERMISSION_GRANTED
                        &&phonestatepermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_ASK_EXTER);
                }else if(writepermission!= PackageManager.PERMISSION_GRANTED
                        &&locationpermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_CODE_ASK_EXTER);
                }else if(locationpermission!=PackageManager.PERMISSION_GRANTED
                        &&phonestatepermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_ASK_EXTER);
                }else if(writepermission!= PackageManager.PERMISSION_GRANTED
                        &&phonestatepermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_ASK_EXTER);
                }else if(locationpermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_CODE_ASK_EXTER);
                }else if(phonestatepermission!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_ASK_EXTER);
                }else if(writepermission!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_EXTER);
                }
            }else{
                initData();
            }
        }else{
            initData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case REQUEST_CODE_ASK_EXTER:
                // An empty result array, which the platform delivers when the request is
                // interrupted, is treated like success and continues to initData.
                if(grantResults.length>0){
                    // Stays true only if every entry is PERMISSION_GRANTED. A single denial sends
                    // the user to the dialog.
                    boolean hasNoPermission = true;//是否全部授权
                    for(int i=0;i<grantResults.length;i++){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            hasNoPermission = false;
                        }
                    }
                    if(hasNoPermission) {//权限都申请到
                        initData();
                    }else{//未成功申请
                        showPermissionDialog();
                    }
                }else{
                    initData();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showPermissionDialog(){
        permissionDialog = new Dialog(this, R.style.dialog);
        // Taps outside the dialog do not close it.
        permissionDialog.setCanceledOnTouchOutside(false);
        View permissionview = View.inflate(this,
                R.layout.dialog_activity_splash_permission, null);
        TextView tv_cancel = (TextView) permissionview
                .findViewById(R.id.permission_dialog_tv_cancel);
        TextView tv_positive = (TextView) permissionview
                .findViewById(R.id.permission_dialog_tv_positive);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // Cancelling leaves the splash screen without continuing the startup flow.
                onBackPressed();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳到系统应用管理页
                permissionDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.talvotia.mtx", null);
                intent.setData(uri);
                // The settings screen returns nothing that is used here; onActivityResult simply
                // runs the permission check again.
                startActivityForResult(intent,0);
            }
        });

        permissionDialog.setContentView(permissionview);
        permissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks every permission after returning from settings. If the user still refuses, the
        // request appears again and then the dialog.
        initPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no network was found or the permissions were never granted.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(permissionDialog!=null){
            permissionDialog.dismiss();
            permissionDialog=null;
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    private String getVersion() {
        PackageManager manager = this.getPackageManager();
        String version = "";
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void loadView(){//跳转新手引导页或主页
        SharedPreferences preferences = getSharedPreferences("isFirst",
                MODE_PRIVATE);
        // isFirstIn defaults to true, so a fresh install with no saved preferences goes to the
        // guide.
        if (Boolean.valueOf(preferences.getBoolean("isFirstIn", true))) {//第一次启动
            startActivity(new Intent(SplashActivity.this, SplashActivity2.class));
            finish();
        }else{//不是第一次启动
            // Compared with the version SplashActivity2 stored. For example, a stored "1.2" and an
            // installed "1.3" differ, so the guide is shown again after an update.
            String version = preferences.getString("version", "1.0");
            if (getVersion().equals(version)) {//版本未改变
                // Without a network the toast appears and the activity stays open without
                // navigating.
                if(UIUtils.isNetworkAvailable()){
                    startActivity(new Intent(SplashActivity.this, TabMainActivity.class));
                    finish();
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            } else {//版本已更新
                startActivity(new Intent(SplashActivity.this, SplashActivity2.class));
                finish();
            }
        }
    }

    /******************************************************* 验证Token 回调********************************************/
    @Override
    public void onSuccess(String token) {
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sps.edit();
        // Stores the token returned by the check, which may replace the one that was sent.
        editor.putString(ConstantUtil.SPS_TOKEN,token);
        editor.apply();
        loadView();
    }

    @Override
    public void onError() {
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sps.edit();
        // A failed check clears the saved token, but startup still continues to loadView.
        editor.putString(ConstantUtil.SPS_TOKEN,"");
        editor.apply();
        loadView();
    }
}
