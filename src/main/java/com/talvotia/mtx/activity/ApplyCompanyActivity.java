/*
 * Screen for applying to create a company team, which shows a confirmation dialog on success.
 * onCreate reads the stored token and builds the model, and initView passes each of the three
 * inputs through UIUtils.setEditTextInhibitInputSpeChat. The apply button checks the network, then
 * the company name, contact name and phone, and then isPhone, before applyCompany sends the
 * request with this activity as the listener. successDialog is shared by showSuccessDialog,
 * onKeyDown and onDestroy. Closing the dialog leaves the screen, and a token error opens the login
 * screen instead.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.ApplyCompanyListener;
import com.talvotia.mtx.model.ApplyCompanyModel;
import com.talvotia.mtx.model.impl.ApplyCompanyModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 类名：申请企业团队页面
 */
public class ApplyCompanyActivity extends BaseActivity implements View.OnClickListener, ApplyCompanyListener {
    //声明变量
    private String userToken;
    private ImageView iv_back;
    private EditText et_companyName, et_userName, et_phone;
    private TextView tv_apply;
    /**
     * Null until the first successful application, which is why onKeyDown and onDestroy check it
     * before use.
     */
    private Dialog successDialog;
    private ApplyCompanyModel applyCompanyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_company);
        StatusBarUtil.setColor(ApplyCompanyActivity.this, getResources().getColor(R.color.colorAccent), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            //两个 flag 可以一起设置
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        applyCompanyModel = new ApplyCompanyModelImpl();
        initView();
    }

    /**
     * 初始化界面，findViewById等操作
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.applycompany_iv_back);
        et_companyName = (EditText) findViewById(R.id.applycompany_et_companyname);
        et_userName = (EditText) findViewById(R.id.applycompany_et_username);
        et_phone = (EditText) findViewById(R.id.applycompany_et_phone);
        tv_apply = (TextView) findViewById(R.id.applycompany_tv_apply);
        UIUtils.setEditTextInhibitInputSpeChat(et_companyName);
        UIUtils.setEditTextInhibitInputSpeChat(et_userName);
        UIUtils.setEditTextInhibitInputSpeChat(et_phone);

        iv_back.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
    }

    /**
     * 申请企业（团队）方法
     */
    private void applyCompany(String companyName, String userName, String phone) {
        // The request carries the stored token plus the trimmed phone, contact name and company
        // name. The result comes back through onApplyCompanySuccess or onApplyCompanyTokenError.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userToken", userToken);
        params.put("mobile", phone);
        params.put("name", userName);
        params.put("companyName", companyName);
        applyCompanyModel.getApplyCompany(params, this);
    }

    /**
     * 显示申请成功的弹出框的方法
     */
    private void showSuccessDialog() {
        // A new dialog is built on each success, and the field keeps only the latest one.
        successDialog = new Dialog(this, R.style.dialog);
        // An outside touch cancels the dialog, and Dialog cancellation goes through dismiss, so it
        // also reaches the dismiss listener below.
        successDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_applycompany_success, null);
        RelativeLayout rl_view = (RelativeLayout) view.findViewById(R.id.applycompany_dialog_rl_view);
        ImageView iv_bg = (ImageView) view.findViewById(R.id.applycompany_dialog_iv_bg);
        // The same drawable is passed as the image, the placeholder and the error image.
        UIUtils.setNetImg(this, R.drawable.img_applycompany_success_dialog_bg, iv_bg, R.drawable
                .img_applycompany_success_dialog_bg, R.drawable.img_applycompany_success_dialog_bg, false, false);
        // Tapping anywhere on the dialog content closes it.
        rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                successDialog.dismiss();
            }
        });
        // Whichever way the dialog closes (content tap, outside touch or back key), this listener
        // runs and leaves the screen. One back press with the dialog open therefore still returns
        // from the activity.
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onBackPressed();
            }
        });
        successDialog.setContentView(view);
        successDialog.show();
    }

    /**
     * 重写父类的按键监听事件，当点击返回键时判断对话框是否显示，如果显示即让其消失，否则返回
     *
     * @param keyCode 被点击的建的值
     * @param event   事件
     * @return 始终返回false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled here rather than left to the default behaviour. With the dialog
        // visible it only dismisses it, and the dismiss listener then navigates back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (successDialog != null && successDialog.isShowing()) {
                successDialog.dismiss();
            } else {
                onBackPressed();
            }
        }
        // False is returned for every key code, back included.
        return false;
    }

    /**
     * 重写的onDestroy方法，销毁时关闭弹出框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still attached to this activity's window as it is destroyed.
        if (successDialog != null) {
            successDialog.dismiss();
        }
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
            case R.id.applycompany_iv_back:
                onBackPressed();
                break;
            //申请企业
            case R.id.applycompany_tv_apply:
                // Validation order: network, then company name, then contact name, then phone,
                // then phone format, and the first failure stops the chain.
                if (UIUtils.isNetworkAvailable()) {
                    String companyName = et_companyName.getText().toString().trim();
                    String userName = et_userName.getText().toString().trim();
                    String phone = et_phone.getText().toString().trim();
                    if (StringUtils.isNotBlank(companyName)) {//判断是否为空
                        if (StringUtils.isNotBlank(userName)) {//判断是否为空
                            if (StringUtils.isNotBlank(phone)) {//判断是否为空
                                // If isPhone returns false, this method shows no toast of its own
                                // and sends nothing.
                                if (UIUtils.isPhone(phone)) {//判断是否为手机号码
                                    applyCompany(companyName, userName, phone);
                                }
                            } else {
                                UIUtils.showToast("请输入团队负责人电话");

                            }
                        } else {
                            UIUtils.showToast("请输入团队负责人名称");

                        }
                    } else {
                        UIUtils.showToast("请输入团队名称");

                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);

                }
                break;
        }
    }

    @Override
    public void onApplyCompanySuccess() {
        // Success does not leave immediately; leaving happens only once the user closes the
        // dialog.
        showSuccessDialog();

    }

    @Override
    public void onApplyCompanyTokenError() {
        // Same rule as the invoice screen: redirect to login only when online, otherwise stay and
        // show the not-connected toast.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
