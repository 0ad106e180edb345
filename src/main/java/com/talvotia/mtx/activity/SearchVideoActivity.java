/*
 * Screen where the user types a video search term and submits it from the keyboard's search
 * action; a non-blank term with network available opens SearchVideoListActivity, passing the
 * trimmed term as the "search" extra. The clear icon is shown only while the field holds text,
 * tapping it empties the field, and the back icon runs onBackPressed. On creation the activity
 * registers itself with UILApplication and then calls initView, which has to run after
 * setContentView because it looks up views from that layout.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import org.apache.commons.lang3.StringUtils;

public class SearchVideoActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * iv_clear's visibility is kept in step with the field's text by onTextChanged.
     */
    private ImageView iv_back, iv_clear;
    private EditText et_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryHome), 0);
        // The light-status-bar flag only exists from API 23, so older devices keep the default
        // status bar icon colours.
        if (Build.VERSION.SDK_INT >= 23) {      //android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        initView();
    }

    //初始化控件
    private void initView() {
        iv_back = this.findViewById(R.id.searchvideo_iv_back);
        iv_clear = this.findViewById(R.id.searchvideo_iv_clear);
        et_search = this.findViewById(R.id.searchvideo_et_search);

        iv_back.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(this);
    }

    //正在输入
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * s holds the text after the change, so any edit that leaves the field empty hides the clear
     * icon, including setText("") from onClick.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //输入文字变化
        if (s.length() <= 0) {
            iv_clear.setVisibility(View.GONE);
        } else {
            iv_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    //点击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchvideo_iv_back://返回
                onBackPressed();
                break;
            case R.id.searchvideo_iv_clear://清空
                // Setting empty text fires onTextChanged, which hides the clear icon again.
                et_search.setText("");
                break;
        }
    }

    //键盘监听
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.searchvideo_et_search && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The term is trimmed first, so input such as "   " counts as empty and shows the
            // prompt toast instead of searching.
            if (StringUtils.isNotBlank(et_search.getText().toString().trim())) {
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(SearchVideoActivity.this, SearchVideoListActivity.class);
                    intent.putExtra("search", et_search.getText().toString().trim());
                    startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            } else {
                UIUtils.showToast("请输入搜索内容");
            }
        }
        // Returning false leaves the action unconsumed, so the system's default handling of the
        // search key still runs.
        return false;
    }
}
