/*
 * Collects a free-text feedback message and submits it through a FeedBackModel, which reports back
 * through the FeedBackListener callbacks this activity implements. The submit button checks
 * connectivity and a non-blank message before sending; success clears the field, and a token error
 * routes to LoginActivity when online.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.FeedBackListener;
import com.talvotia.mtx.model.FeedBackModel;
import com.talvotia.mtx.model.impl.FeedBackModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener, FeedBackListener {
    private ImageView iv_back;
    private EditText et_msg;
    private TextView tv_submit;

    private FeedBackModel feedBackModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        // The model is created before initView wires the submit button, so a tap always has a
        // model to call.
        feedBackModel=new FeedBackModelImpl();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.feedback_iv_back);
        et_msg=(EditText) findViewById(R.id.feedback_et_message);
        tv_submit=(TextView) findViewById(R.id.feedback_tv_submit);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.feedback_iv_back:
                onBackPressed();
                break;
            case R.id.feedback_tv_submit:
                if (UIUtils.isNetworkAvailable()) {
                    // Only the trimmed message is sent, under the key msg; empty or
                    // whitespace-only input gets a toast instead of a request.
                    String msg= et_msg.getText().toString().trim();
                    if (StringUtils.isNotBlank(msg)){
                       Map<String,String> params=new HashMap<>();
                        params.put("msg",msg);
                        feedBackModel.submitFeedback(params,this);
                    }else {
                        UIUtils.showToast("还没有编辑任何反馈哦~");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        UIUtils.showToast("提交成功");
        // Clearing the field means a second tap finds a blank message and shows the empty-feedback
        // toast instead of sending the same text again.
        et_msg.setText("");
    }

    @Override
    public void onTokenError() {
        // A token error opens LoginActivity and closes this screen only when online; offline, the
        // connection toast is shown and the screen stays.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
