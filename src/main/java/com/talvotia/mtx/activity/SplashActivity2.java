/*
 * Shows the first-run guide: swipeable full-screen images in MyScrollLayout with a row of page
 * dots, and an entry button that opens TabMainActivity when a network is available. onCreate first
 * records in the "isFirst" preferences that the guide has been seen, along with the current
 * versionName. SplashActivity.loadView reads these values to decide whether to show this guide
 * again. The dots are the existing children of the dot layout, one per scroll page, and the
 * current page is marked by disabling its dot.
 */
package com.talvotia.mtx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.MyScrollLayout;
import com.talvotia.mtx.view.OnViewChangeListener;
import com.jaeger.library.StatusBarUtil;

/**
 * 打开软件时的新手引导页
 */
public class SplashActivity2 extends Activity implements View.OnClickListener {
    private MyScrollLayout sl_view; // 翻屏控件
    private LinearLayout ll_point; // 点布局
    private ImageView[] iv_points; // 点
    private ImageView iv_intab,iv_img1,iv_img2,iv_img3;
    /**
     * Taken from the scroll layout's child count, so the dot layout must hold at least that many
     * children.
     */
    private int pointCount; // 图片张数
    /**
     * Index of the disabled dot; it starts at 0.
     */
    private int currentItemPosition; // 当前图片在图片集合中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        // Saved before the guide is shown, so leaving the guide early still counts as having seen
        // it.
        saveIsFirstSps();
        initView();
    }

    private void initView(){
        sl_view = (MyScrollLayout) findViewById(R.id.splash2_sl_view);
        ll_point = (LinearLayout) findViewById(R.id.splash2_ll_pointbottom);
        iv_img1 = (ImageView)findViewById(R.id.splash2_iv_img1);
        iv_img2 = (ImageView)findViewById(R.id.splash2_iv_img2);
        iv_img3 = (ImageView)findViewById(R.id.splash2_iv_img3);
        iv_intab = (ImageView) findViewById(R.id.splash2_iv_intabmain);
        UIUtils.setNetImg(this,R.drawable.img_splash2_img1,iv_img1,R.drawable.img_splash2_img1,R.drawable.img_splash2_img1,
                true,false);
        UIUtils.setNetImg(this,R.drawable.img_splash2_img2,iv_img2,R.drawable.img_splash2_img2,R.drawable.img_splash2_img2,
                true,false);
        UIUtils.setNetImg(this,R.drawable.img_splash2_img3,iv_img3,R.drawable.img_splash2_img3,R.drawable.img_splash2_img3,
                true,false);
        //滑动界面
        pointCount = sl_view.getChildCount();//根据图片个数创建点
        iv_points = new ImageView[pointCount];
        for(int i = 0; i<pointCount; i++){
            iv_points[i] = (ImageView) ll_point.getChildAt(i);
            iv_points[i].setEnabled(true);
            iv_points[i].setTag(i);//记录点的位置
        }
        currentItemPosition = 0;
        iv_points[currentItemPosition].setEnabled(false);
        sl_view.SetOnViewChangeListener(new OnViewChangeListener() {
            @Override
            public void OnViewChange(int view) {
                setCurrentPoint(view);
            }
        });

        iv_intab.setOnClickListener(this);
    }

    // 保存是否第一次加载的判断
    private void saveIsFirstSps() {
        SharedPreferences preferences = getSharedPreferences("isFirst",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.putString("version", getVersion());
        // commit writes synchronously, so the values are stored before this activity can move on.
        editor.commit();
    }

    private String getVersion() {
        PackageManager manager = this.getPackageManager();
        // Stays empty if the package lookup fails, and that empty string is then saved as the
        // version.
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

    private void setCurrentPoint(int position) {
        // Out-of-range indices and the already-current page are ignored. For example, with 3
        // pages, a change to index 3 or to the current page leaves the dots as they are.
        if (position < 0 || position > pointCount - 1 || currentItemPosition == position) {
            return;
        }
        // Re-enables the old dot before disabling the new one, so exactly one dot is disabled at a
        // time.
        iv_points[currentItemPosition].setEnabled(true);
        iv_points[position].setEnabled(false);
        currentItemPosition = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash2_iv_intabmain:
                // Without a network only a toast shows and the guide stays open. The saved flags
                // already keep the guide from showing on the next launch unless the version
                // changes.
                if(UIUtils.isNetworkAvailable()){
                    startActivity(new Intent(SplashActivity2.this, TabMainActivity.class));
                    finish();
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            default:
                break;
        }
    }
}
