/*
 * Company menu screen: after tinting the status bar and registering itself with the application
 * instance, it wires a back button and two rows, one opening employee management and one opening
 * the invoice form. Both rows check connectivity first and show the not-connected toast instead of
 * navigating when the network is down.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * 企业相关界面
 *
 */
public class CompanyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout rl_employee;
    private RelativeLayout rl_invoice;
    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // The light status bar flag exists only from API 23, so older devices keep the tint from
        // the call above with their default icon colour.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.company_iv_back);
        rl_employee = (RelativeLayout) findViewById(R.id.company_rl_employee);
        rl_invoice = (RelativeLayout) findViewById(R.id.company_rl_invoice);
        // The activity itself is the single listener for all three views, and onClick tells them
        // apart by view id.
        iv_back.setOnClickListener(this);
        rl_employee.setOnClickListener(this);
        rl_invoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_iv_back://返回
                onBackPressed();
                break;
            case R.id.company_rl_employee://进入员工管理界面
                // The check happens at tap time, so a lost connection keeps the user on this menu
                // instead of opening the next screen.
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(this, EmployeeManagerActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.company_rl_invoice://进入发票信息界面
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(this, CompanyAddInvoiceActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }
}
