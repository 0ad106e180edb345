/*
 * Screen that collects invoice-title details and submits them. onCreate reads the saved user token
 * from shared preferences and creates the model, and then initView hooks the back and save views
 * to onClick. Save checks the network first. It then requires a non-blank title and taxpayer
 * number, and passes the trimmed fields as a map to addInvoice with this activity as the listener.
 * The model reports back through onAddInvoiceSuccess, which leaves the screen, or through
 * onAddInvoiceTokenError, which opens the login screen.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.AddInvoiceListener;
import com.talvotia.mtx.model.AddInvoiceModel;
import com.talvotia.mtx.model.impl.AddInvoiceModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 类名：新增发票抬头页面
 */
public class AddInvoiceActivity extends BaseActivity implements View.OnClickListener, AddInvoiceListener {
    //声明变量
    private String userToken;
    private ImageView iv_back;
    private EditText et_title, et_code, et_address, et_phone, et_bank, et_bankcode;
    private TextView tv_save;
    /**
     * Created once in onCreate and used only by the save branch of onClick.
     */
    private AddInvoiceModel addInvoiceModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);
        StatusBarUtil.setColor(AddInvoiceActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices get just
        // the status bar colour set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            //两个 flag 可以一起设置
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // When nothing is stored the token is the empty string, and that value is still sent as
        // userToken on save.
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        addInvoiceModel = new AddInvoiceModelImpl();
        initView();
    }

    /**
     * 初始化界面，findViewById等操作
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

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    /**
     * 重写的点击监听方法,在这个方法中进行点击事件的监听和不同事件的处理
     *
     * @param v 被点击的View事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.addinvoice_iv_back:
                onBackPressed();
                break;
            //保存
            case R.id.addinvoice_tv_save:
                // Without a network no field is read or checked; the user only gets the
                // not-connected toast.
                if (UIUtils.isNetworkAvailable()) {
                    String title = et_title.getText().toString().trim();
                    String code = et_code.getText().toString().trim();
                    String address = et_address.getText().toString().trim();
                    String phone = et_phone.getText().toString().trim();
                    String bank = et_bank.getText().toString().trim();
                    String bankcode = et_bankcode.getText().toString().trim();
                    // Only the title and taxpayer number are required, and the title is checked
                    // first, so with both blank the user sees only the title prompt. Address,
                    // phone, bank and account may be blank and are then sent as empty strings.
                    if (StringUtils.isNotBlank(title)) {//判断是否为空
                        if (StringUtils.isNotBlank(code)) {//判断是否为空

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userToken", userToken);
                            params.put("title", title);
                            params.put("identifyNumber", code);
                            params.put("address", address);
                            params.put("mobile", phone);
                            params.put("bankName", bank);
                            params.put("bankAccount", bankcode);
                            // The type key is always sent, with an empty string as its value.
                            params.put("type", "");
                            // The outcome is reported back only through the AddInvoiceListener
                            // methods below.
                            addInvoiceModel.addInvoice(params, this);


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

    /**
     * 新增发票抬头的回调接口
     */
    @Override
    public void onAddInvoiceSuccess() {
        // On success the form is closed by ordinary back navigation and nothing is kept on this
        // screen.
        onBackPressed();
    }

    @Override
    public void onAddInvoiceTokenError() {
        // The login screen is opened, and this form finished, only when online; offline the user
        // stays here and sees the not-connected toast.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

}
