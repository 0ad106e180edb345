/*
 * Shows one invoice record fetched by id and lets the user edit or delete it. onCreate reads the
 * token and the "invoiceId" extra and creates the three models. initView then shows the loading
 * layout with the fields locked, and initData requests the record. onInvoiceInfoSuccess stores the
 * item and fills the fields through setEditTextEnable, which both toggles editing and rewrites the
 * text. Save checks the title and taxpayer number before sending all fields, and delete sends the
 * record id. Success of either closes the screen, while token errors send the user to login when
 * the network is up.
 */
package com.talvotia.mtx.activity;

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
import com.talvotia.mtx.domain.InvoiceInfoItem;
import com.talvotia.mtx.listener.DeleteInvoiceListener;
import com.talvotia.mtx.listener.InvoiceInfoListener;
import com.talvotia.mtx.listener.UpdateInvoiceListener;
import com.talvotia.mtx.model.DeleteInvoiceModel;
import com.talvotia.mtx.model.InvoiceInfoModel;
import com.talvotia.mtx.model.UpdateInvoiceModel;
import com.talvotia.mtx.model.impl.DeleteInvoiceModelImpl;
import com.talvotia.mtx.model.impl.InvoiceInfoModelImpl;
import com.talvotia.mtx.model.impl.UpdateInvoiceModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票详情页
 */
public class InvoiceInfoActivity extends BaseActivity implements View.OnClickListener,DeleteInvoiceListener,InvoiceInfoListener,UpdateInvoiceListener{

    private ImageView iv_back;
    private EditText et_title,et_code,et_address,et_phone,et_bank,et_bankcode;
    private TextView tv_edit,tv_delete,tv_save;
    private LinearLayout ll_editinfo,ll_loading;

    private UpdateInvoiceModel updateInvoiceModel;
    private String userToken;
    private InvoiceInfoModel invoiceInfoModel;
    private String invoiceId;
    /**
     * Null until the fetch succeeds. Save and delete return early while it is null.
     */
    private InvoiceInfoItem invoiceInfoItem;
    private DeleteInvoiceModel deleteInvoiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary),0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        SharedPreferences sharedPreferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = sharedPreferences.getString(ConstantUtil.SPS_TOKEN, "");

        // If the extra is absent this is null, and it is still sent in the request map.
        invoiceId=getIntent().getStringExtra("invoiceId");

        invoiceInfoModel=new InvoiceInfoModelImpl();
        updateInvoiceModel=new UpdateInvoiceModelImpl();
        deleteInvoiceModel=new DeleteInvoiceModelImpl();

        // initView runs first so that ll_loading exists when initData hides it in the offline
        // case.
        initView();
        initData();

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.invoiceinfo_iv_back);
        et_title = (EditText) findViewById(R.id.invoiceinfo_et_invoice_title);//发票抬头
        et_code = (EditText) findViewById(R.id.invoiceinfo_et_invoice_code);//纳税人识别号
        et_address = (EditText) findViewById(R.id.invoiceinfo_et_invoice_address);//单位地址
        et_phone = (EditText) findViewById(R.id.invoiceinfo_et_invoice_phone);//联系电话
        et_bank = (EditText) findViewById(R.id.invoiceinfo_et_invoice_bank);//开户银行
        et_bankcode = (EditText) findViewById(R.id.invoiceinfo_et_invoice_bankcode);//银行账户

        tv_edit=(TextView) findViewById(R.id.invoiceinfo_tv_edit);
        ll_editinfo=(LinearLayout) findViewById(R.id.invoiceinfo_ll_editinfo);
        tv_delete=(TextView) findViewById(R.id.invoiceinfo_tv_delete);
        tv_save=(TextView) findViewById(R.id.invoiceinfo_tv_save);

        ll_loading=(LinearLayout)findViewById(R.id.invoiceinfo_ll_loading);
        // Stays visible until a successful fetch or the offline branch of initData hides it.
        ll_loading.setVisibility(View.VISIBLE);

        // invoiceInfoItem is still null at this point, so this call only locks the fields.
        setEditTextEnable(false);

        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_save.setOnClickListener(this);

    }

    /**
     * Toggles all six fields and then refills them from invoiceInfoItem. In read-only mode,
     * optional fields with no value show "——". In edit mode they are cleared to "", so the
     * placeholder cannot be saved. Blank title and taxpayer number fields are left untouched.
     */
    private void setEditTextEnable(boolean enable) {
        et_title.setEnabled(enable);
        et_code.setEnabled(enable);
        et_address.setEnabled(enable);
        et_phone.setEnabled(enable);
        et_bank.setEnabled(enable);
        et_bankcode.setEnabled(enable);

        //加载数据
        if (invoiceInfoItem!=null){
            if (StringUtils.isNotBlank(invoiceInfoItem.getTitle())){
                et_title.setText(invoiceInfoItem.getTitle());
                // Puts the cursor at the trimmed length. For " Co " (length 4, trimmed 2) the
                // cursor lands at index 2, which is never beyond the text.
                et_title.setSelection(invoiceInfoItem.getTitle().trim().length());
            }

            if (StringUtils.isNotBlank(invoiceInfoItem.getIdentifyNumber())){
                et_code.setText(invoiceInfoItem.getIdentifyNumber());
                et_code.setSelection(invoiceInfoItem.getIdentifyNumber().trim().length());
            }

            if (StringUtils.isNotBlank(invoiceInfoItem.getAddress())){
                et_address.setText(invoiceInfoItem.getAddress());
                et_address.setSelection(invoiceInfoItem.getAddress().trim().length());
            }else if (enable) {
                et_address.setText("");
            }else {
                et_address.setText("——");
            }

            if (StringUtils.isNotBlank(invoiceInfoItem.getMobile())){
                et_phone.setText(invoiceInfoItem.getMobile());
                et_phone.setSelection(invoiceInfoItem.getMobile().trim().length());
            }else if (enable) {
                et_phone.setText("");
            }else {
                et_phone.setText("——");
            }

            if (StringUtils.isNotBlank(invoiceInfoItem.getBankName())){
                et_bank.setText(invoiceInfoItem.getBankName());
                et_bank.setSelection(invoiceInfoItem.getBankName().trim().length());
            }else if (enable) {
                et_bank.setText("");
            }else {
                et_bank.setText("——");
            }

            // An account value of "0" counts as absent, so it shows "——" when read-only and ""
            // when editing.
            if (StringUtils.isNotBlank(invoiceInfoItem.getBankAccount()) && !invoiceInfoItem.getBankAccount().equals("0")){
                et_bankcode.setText(invoiceInfoItem.getBankAccount());
                et_bankcode.setSelection(invoiceInfoItem.getBankAccount().trim().length());
            }else if (enable) {
                et_bankcode.setText("");
            }else {
                et_bankcode.setText("——");
            }

        }



    }


    //加载数据
    private void initData() {
        if(UIUtils.isNetworkAvailable()){
            Map<String,String> map=new HashMap<>();
            map.put("userToken",userToken);
            map.put("invoiceId",invoiceId);
            invoiceInfoModel.getInvoiceInfo(map,this);
        }else{
            ll_loading.setVisibility(View.GONE);
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invoiceinfo_iv_back:
                onBackPressed();
                break;

            case R.id.invoiceinfo_tv_edit:
                // Refilling in edit mode turns any "——" placeholders into empty fields. If the
                // record has not loaded yet, the fields are only unlocked.
                setEditTextEnable(true);
                ll_editinfo.setVisibility(View.VISIBLE);
                break;

            case R.id.invoiceinfo_tv_delete:
                if (invoiceInfoItem == null) {
                    break;
                }
                if (UIUtils.isNetworkAvailable()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("userToken", userToken);
                    // The record's own id from the fetched item is sent under "billID", not the
                    // intent extra.
                    map.put("billID", invoiceInfoItem.getId());
                    deleteInvoiceModel.deleteInvoice(map, this);
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;

            case R.id.invoiceinfo_tv_save:
                if (invoiceInfoItem == null) {
                    break;
                }
                if (UIUtils.isNetworkAvailable()) {
                    String title = et_title.getText().toString().trim();
                    String identifyNumber = et_code.getText().toString().trim();
                    String address = et_address.getText().toString().trim();
                    String mobile = et_phone.getText().toString().trim();
                    String bankName = et_bank.getText().toString().trim();
                    String bankAccount = et_bankcode.getText().toString().trim();


                    // The title is checked before the taxpayer number. For example, a title of "A"
                    // with an empty number shows the taxpayer-number toast and sends nothing. The
                    // other four fields may be sent as "".
                    if (StringUtils.isNotBlank(title)) {
                        if (StringUtils.isNotBlank(identifyNumber)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("userToken", userToken);
                            map.put("title", title);
                            map.put("identifyNumber", identifyNumber);
                            map.put("address", address);
                            map.put("mobile", mobile);
                            map.put("bankName", bankName);
                            map.put("bankAccount", bankAccount);
                            map.put("billID", invoiceInfoItem.getId());
                            updateInvoiceModel.updateInvoice(map, this);
                        } else {
                            UIUtils.showToast("请输入纳税人识别号");
                        }
                    } else {
                        UIUtils.showToast("请输入发票抬头信息");
                    }

                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onInvoiceInfoSuccess(InvoiceInfoItem invoiceInfoItem) {
        // A null item leaves the loading layout visible and the fields empty.
        if (invoiceInfoItem!=null) {
            ll_loading.setVisibility(View.GONE);
            this.invoiceInfoItem=invoiceInfoItem;
            // Fills the fields in read-only mode. Editing stays off until the edit button is
            // tapped.
            setEditTextEnable(false);
        }
    }

    @Override
    public void onInvoiceInfoError() {
        // Any fetch error while the network is up is treated as an expired login. The screen is
        // replaced by the login activity. When offline, only a toast is shown and the loading
        // layout remains.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(InvoiceInfoActivity.this, LoginActivity.class));
            finish();
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //保存数据成功
    @Override
    public void onUpdateInvoiceSuccess() {
        UIUtils.showToast("保存成功！");
        // Closes the screen without setting a result, so the previous screen gets no signal that
        // the record changed.
        finish();
    }

    @Override
    public void onUpdateInvoiceTokenError() {
        // Same handling as a fetch error: go to login when online, otherwise show a toast and keep
        // the edits.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(InvoiceInfoActivity.this, LoginActivity.class));
            finish();
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onDeleteInvoiceSuccess() {
        UIUtils.showToast("删除成功！");
        // Closes the screen without setting a result after the record is removed.
        finish();
    }

    @Override
    public void onDeleteInvoiceTokenError() {
        // The login screen replaces this one only when the network is up. When offline the user
        // stays here with a toast.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(InvoiceInfoActivity.this, LoginActivity.class));
            finish();
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
