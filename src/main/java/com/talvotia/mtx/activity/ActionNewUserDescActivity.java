/*
 * Static detail page for one new-user activity. It shows the ActionItem passed in the launching
 * Intent under the key "actionItem" as content and description text, together with three fixed
 * decorative images. The only interaction is the back button, which behaves like the system back
 * key.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.ActionItem;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionNewUserDescActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_top;
    private ImageView iv_bottom;
    private ImageView iv_middle;
    private TextView tv_content;
    private TextView tv_desc;

    /**
     * Comes from the Intent extra; when the launcher supplies none it is null, and the text views
     * keep their layout defaults.
     */
    private ActionItem actionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_new_user_desc);
        // 沉浸式状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // 设置黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers this activity in the application-wide list held by UILApplication.
        UILApplication.getInstance().addActivity(this);
        actionItem = getIntent().getParcelableExtra("actionItem");
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.action_newuserdesc_iv_back);
        iv_top = findViewById(R.id.action_newuserdesc_iv_top);
        iv_middle = findViewById(R.id.action_newuserdesc_iv_midd);
        iv_bottom = findViewById(R.id.action_newuserdesc_iv_bottom);
        tv_content = findViewById(R.id.action_newuserdesc_tv_content);
        tv_desc = findViewById(R.id.action_newuserdesc_tv_desc);

        if (actionItem != null) {
            tv_content.setText(actionItem.getContent());
            tv_desc.setText(actionItem.getDescription());
        }

        // The same local drawable is passed as the image source and as both fallback images, so
        // the picture shown does not depend on any download.
        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_top, iv_top, R.drawable.img_action_newuserdesc_top, R.drawable.img_action_newuserdesc_top, false, false);
        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_midd, iv_middle, R.drawable.img_action_newuserdesc_midd, R.drawable.img_action_newuserdesc_midd, false, false);
        UIUtils.setNetImg(this, R.drawable.img_action_newuserdesc_bottom, iv_bottom, R.drawable.img_action_newuserdesc_bottom, R.drawable.img_action_newuserdesc_bottom, false, false);

        iv_back.setOnClickListener(this);
    }

    /**
     * Removes every tab, carriage return, newline and other whitespace character, so "a b\nc"
     * becomes "abc"; a null input yields an empty string rather than null.
     */
    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Only the back icon is given this listener, so any other id falls through the switch with no
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_newuserdesc_iv_back:
                onBackPressed();
                break;
        }
    }
}
