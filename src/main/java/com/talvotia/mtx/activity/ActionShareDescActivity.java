/*
 * Static page describing the sharing activity: it stacks three fixed images and offers only a back
 * button. The images are the same drawables that ActionNewUserDescActivity uses, and each one is
 * loaded with its local drawable as source and as both fallbacks, so nothing here depends on the
 * network.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

public class ActionShareDescActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_top;
    private ImageView iv_bottom;
    private ImageView iv_middle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the status bar styling and before the findViewById calls
        // in initView.
        setContentView(R.layout.activity_action_share_desc);
        // 沉浸式状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // 设置黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers this activity in the application-wide list held by UILApplication.
        UILApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.action_sharedesc_iv_back);
        iv_top = findViewById(R.id.action_sharedesc_iv_top);
        iv_middle = findViewById(R.id.action_sharedesc_iv_midd);
        iv_bottom = findViewById(R.id.action_sharedesc_iv_bottom);

        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_top, iv_top, R.drawable.img_action_newuserdesc_top, R.drawable.img_action_newuserdesc_top, false, false);
        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_midd, iv_middle, R.drawable.img_action_newuserdesc_midd, R.drawable.img_action_newuserdesc_midd, false, false);
        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_bottom, iv_bottom, R.drawable.img_action_newuserdesc_bottom, R.drawable.img_action_newuserdesc_bottom, false, false);

        iv_back.setOnClickListener(this);
    }


    /**
     * The switch handles only the back icon, which is the single view given this listener in
     * initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_sharedesc_iv_back:
                onBackPressed();
                break;
        }
    }
}
