/*
 * Single form for a company's invoice details that switches between adding and updating. On start
 * it reads the saved user token, builds the three models and asks the info model for the existing
 * record, with this activity as callback. A non-null record fills the fields, is stored for its id
 * and flips isCreate to false, so later saves go to the update model with billID. A null record,
 * or no reply yet, leaves isCreate true, and saves go to the add model. Each of the three
 * token-error callbacks sends the user to the login screen when online.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.CompanyInvoiceInfoItem;
import com.talvotia.mtx.listener.AddInvoiceListener;
import com.talvotia.mtx.listener.CompanyInvoiceInfoListener;
import com.talvotia.mtx.listener.UpdateInvoiceListener;
import com.talvotia.mtx.model.AddInvoiceModel;
import com.talvotia.mtx.model.CompanyInvoiceInfoModel;
import com.talvotia.mtx.model.UpdateInvoiceModel;
import com.talvotia.mtx.model.impl.AddInvoiceModelImpl;
import com.talvotia.mtx.model.impl.CompanyInvoiceInfoModelImpl;
import com.talvotia.mtx.model.impl.UpdateInvoiceModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加/修改发票的界面
 *
 */
public class CompanyAddInvoiceActivity extends BaseActivity implements AddInvoiceListener, CompanyInvoiceInfoListener, UpdateInvoiceListener, View.OnClickListener {
    private ImageView iv_back;//返回
    private EditText et_title;//抬头
    private EditText et_code;//纳税人识别号
    private EditText et_address;//地址
    private EditText et_phone;//电话
    private EditText et_bank;//开户行
    private EditText et_bankcode;//银行账号
    private TextView tv_save;//保存
    private LinearLayout ll_loading;//加载中
    private TextView tv_title;//标题

    private AddInvoiceModel addInvoiceModel;//添加发票的
    private CompanyInvoiceInfoModel companyInvoiceInfoModel;//获取企业发票的
    private UpdateInvoiceModel updateInvoiceModel;//修改企业发票的
    /**
     * Read once in onCreate from private shared preferences; an empty string is sent when no token
     * was stored.
     */
    private String userToken;
    /**
     * Starts true, so a save tapped before the fetch answers is sent as an add; it becomes false
     * only in onCompanyInvoiceInfoSuccess with a non-null item, and goes back to true when the
     * reply holds no record.
     */
    private boolean isCreate = true;//添加/修改
    /**
     * Set together with isCreate = false, so it is non-null whenever the update branch runs.
     */
    private CompanyInvoiceInfoItem companyInvoiceInfoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sPref = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sPref.getString(ConstantUtil.SPS_TOKEN, "");
        // The models are created before initView because initView immediately uses
        // companyInvoiceInfoModel for the fetch.
        addInvoiceModel = new AddInvoiceModelImpl();
        companyInvoiceInfoModel = new CompanyInvoiceInfoModelImpl();
        updateInvoiceModel = new UpdateInvoiceModelImpl();
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.addinvoice_iv_back);
        et_title = (EditText) findViewById(R.id.addinvoice_et_invoice_title);
        et_code = (EditText) findViewById(R.id.addinvoice_et_invoice_code);
        et_address = (EditText) findViewById(R.id.addinvoice_et_invoice_address);
        et_phone = (EditText) findViewById(R.id.addinvoice_et_invoice_phone);
        et_bank = (EditText) findViewById(R.id.addinvoice_et_invoice_bank);
        et_bankcode = (EditText) findViewById(R.id.addinvoice_et_invoice_bankcode);
        tv_save = (TextView) findViewById(R.id.addinvoice_tv_save);
        ll_loading = (LinearLayout) findViewById(R.id.addinvoice_ll_loading);
        tv_title = (TextView) findViewById(R.id.addinvoice_tv_title);
        tv_title.setText("发票信息");
        // This is hidden when the fetch returns, when it reports a token error, or when it
        // cannot be sent.
        ll_loading.setVisibility(View.VISIBLE);
        // Offline, no request is made and the form stays in add mode with empty fields.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            companyInvoiceInfoModel.getCompanyInvoiceInfo(map, this);
        } else {
            ll_loading.setVisibility(View.GONE);
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addinvoice_iv_back:
                onBackPressed();
                break;
            case R.id.addinvoice_tv_save:
                if (UIUtils.isNetworkAvailable()) {
                    //获取输入的信息
                    String title = et_title.getText().toString().trim();
                    String code = et_code.getText().toString().trim();
                    String address = et_address.getText().toString().trim();
                    String phone = et_phone.getText().toString().trim();
                    String bank = et_bank.getText().toString().trim();
                    String bankcode = et_bankcode.getText().toString().trim();
                    // Only the title and the taxpayer number are required; the other four fields
                    // are sent even when empty, as empty strings after trim.
                    if (StringUtils.isNotBlank(title)) {
                        if (StringUtils.isNotBlank(code)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("userToken", userToken);
                            map.put("title", title);
                            map.put("identifyNumber", code);
                            map.put("address", address);
                            map.put("mobile", phone);
                            map.put("bankName", bank);
                            map.put("bankAccount", bankcode);
                            // Example: on a first visit with no stored record, the map gets type
                            // "1" and goes to addInvoice; after a record was loaded, the same map
                            // gets that record's id as billID and goes to updateInvoice instead.
                            if (isCreate) {
                                map.put("type", "1");
                                // isCreate is not changed on add success, so saving again on this
                                // screen sends another add request.
                                addInvoiceModel.addInvoice(map, this);
                            } else {
                                if (companyInvoiceInfoItem != null) {
                                    map.put("billID", companyInvoiceInfoItem.getId());
                                    updateInvoiceModel.updateInvoice(map, this);
                                }
                            }
                        } else {
                            UIUtils.showToast("请输入纳税人识别号");
                        }
                    } else {
                        UIUtils.showToast("请输入发票抬头信息");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onAddInvoiceSuccess() {
        UIUtils.showToast("添加成功");
    }

    /**
     * Online, it opens the login screen and finishes this one so back does not return to it;
     * offline, it only toasts and keeps the form open.
     */
    @Override
    public void onAddInvoiceTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCompanyInvoiceInfoSuccess(CompanyInvoiceInfoItem item) {
        ll_loading.setVisibility(View.GONE);
        // A null item means no invoice record exists yet, so the form stays in add mode.
        if (item != null) {
            companyInvoiceInfoItem = item;
            isCreate = false;
            // Blank values are skipped so the field keeps its hint; each filled field gets its
            // cursor at the trimmed length, which is the end of the text when the value has no
            // surrounding spaces.
            if (StringUtils.isNotBlank(item.getTitle())) {
                et_title.setText(item.getTitle());
                et_title.setSelection(item.getTitle().toString().trim().length());
            }
            if (StringUtils.isNotBlank(item.getIdentifyNumber())) {
                et_code.setText(item.getIdentifyNumber());
                et_code.setSelection(item.getIdentifyNumber().toString().trim().length());
            }
            if (StringUtils.isNotBlank(item.getAddress())) {
                et_address.setText(item.getAddress());
                et_address.setSelection(item.getAddress().toString().trim().length());
            }
            if (StringUtils.isNotBlank(item.getMobile())) {
                et_phone.setText(item.getMobile());
                et_phone.setSelection(item.getMobile().toString().trim().length());
            }
            if (StringUtils.isNotBlank(item.getBankName())) {
                et_bank.setText(item.getBankName());
                et_bank.setSelection(item.getBankName().toString().trim().length());
            }
            // A bank account of exactly "0" is treated like a missing one and left out of the
            // field.
            if (StringUtils.isNotBlank(item.getBankAccount()) && !item.getBankAccount().equals("0")) {
                et_bankcode.setText(item.getBankAccount());
                et_bankcode.setSelection(item.getBankAccount().toString().trim().length());
            }
        } else {
            isCreate = true;
        }
    }

    @Override
    public void onCompanyInvoiceInfoTokenError() {
        // The loading view is hidden first, so it does not stay up whether the user goes to login
        // or stays offline.
        ll_loading.setVisibility(View.GONE);
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onUpdateInvoiceSuccess() {
        UIUtils.showToast("修改成功");
    }

    @Override
    public void onUpdateInvoiceTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
