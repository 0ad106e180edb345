/*
 * Runs the cash-withdrawal screen: it shows the balance passed in by the caller and, on a tap of
 * the withdraw button, checks the network and a minimum amount, then asks the server for the
 * user's stored Alipay account details. The reply opens an input dialog, prefilled with the first
 * stored account if any; once a real name and account are entered, they are bound through
 * bindAlipay2, and a successful bind immediately starts the withdrawal through pickupMoney2. A
 * second path uses the Alipay SDK: bindAlipay fetches an auth-info string, onAliAuthorInfoSuccess
 * runs the blocking SDK call on a worker thread, and mHandler brings the result back to the UI
 * thread to bind with the returned auth code. Model calls report back through the listener methods
 * this class implements. Token errors open LoginActivity, and a successful withdrawal hands off to
 * PickupMoneyResultActivity and closes this screen.
 */
package com.talvotia.mtx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.ThirdLoginInfoItem;
import com.talvotia.mtx.listener.AliAuthorInfoListener;
import com.talvotia.mtx.listener.BindAliInfoListener;
import com.talvotia.mtx.listener.LoginAuthorInfoListener;
import com.talvotia.mtx.listener.PickupMoneyListener;
import com.talvotia.mtx.model.AliAuthorInfoModel;
import com.talvotia.mtx.model.BindAliInfoModel;
import com.talvotia.mtx.model.LoginAuthorInfoModel;
import com.talvotia.mtx.model.PickupMoneyModel;
import com.talvotia.mtx.model.impl.AliAuthorInfoModelImpl;
import com.talvotia.mtx.model.impl.BindAliInfoModelImpl;
import com.talvotia.mtx.model.impl.LoginAuthorInfoModelImpl;
import com.talvotia.mtx.model.impl.PickupMoneyModelImpl;
import com.talvotia.mtx.utils.AuthResult;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 提现 activity
 */
public class PickupMoneyActivity extends BaseActivity
        implements View.OnClickListener, AliAuthorInfoListener, BindAliInfoListener, LoginAuthorInfoListener, PickupMoneyListener {

    private ImageView iv_back;
    private RelativeLayout rl_wechat;
    private TextView tv_currMoney, tv_pickupMoney, tv_pickup;

    /**
     * Amount as an integer string in hundredths, e.g. "12345" is shown as 123.45; it is also sent
     * unchanged as the "money" parameter and forwarded to the result screen.
     */
    private String currentPrice;

    /**
     * Kept as fields so onDestroy can dismiss whichever dialogs were created; each show method
     * replaces its field with a new Dialog on every call.
     */
    private Dialog bindWechatDialog, notMoneyDialog, confirmDialog, existDialog, inputDialog;

    /**
     * Read once in onCreate (empty string when never stored) and sent as "userToken" with every
     * request this screen makes.
     */
    private String userToken;
    private AliAuthorInfoModel aliAuthorInfoModel;
    private BindAliInfoModel bindAliInfoModel;
    private LoginAuthorInfoModel loginAuthorInfoModel;
    private PickupMoneyModel pickupMoneyModel;
    /**
     * The account the withdrawal goes to; set by onBindAliInfoSuccess or pickupMoney, then read by
     * pickupMoney2 and onPickupMoneySuccess, so it must be assigned before either of those runs.
     */
    private ThirdLoginInfoItem thirdLoginInfoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_money);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            //6.0 StatusBar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences spUser = getSharedPreferences(ConstantUtil.SPS_NAME, 0);
        userToken = spUser.getString(ConstantUtil.SPS_TOKEN, "");

        aliAuthorInfoModel = new AliAuthorInfoModelImpl();
        loginAuthorInfoModel = new LoginAuthorInfoModelImpl();
        bindAliInfoModel = new BindAliInfoModelImpl();
        pickupMoneyModel = new PickupMoneyModelImpl();

        currentPrice = getIntent().getStringExtra("currentPrice");
        // A missing or blank extra becomes "0" so the parseInt calls in initView and onClick get a
        // number; text that is not a decimal integer would still make them throw
        // NumberFormatException.
        if (!StringUtils.isNotBlank(currentPrice)) {
            currentPrice = "0";
        }
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.pickupmoney_iv_back);
        rl_wechat = (RelativeLayout) findViewById(R.id.pickupmoney_rl_wechat);
        tv_currMoney = (TextView) findViewById(R.id.pickupmoney_tv_currmoney);
        tv_pickupMoney = (TextView) findViewById(R.id.pickupmoney_tv_money);
        tv_pickup = (TextView) findViewById(R.id.pickupmoney_tv_pickup);

        // Example: "12345" gives 123.45, and "5" gives 0.05; the double goes through its string
        // form into BigDecimal, and ROUND_DOWN truncates to two places, so "0" shows as "0.00".
        int price = Integer.parseInt(currentPrice);
        double money = (price * 1.0) / 100.0;

        // Both labels show the same value because the withdrawal always requests the whole
        // currentPrice.
        tv_currMoney.setText(new BigDecimal(money + "").setScale(2, BigDecimal.ROUND_DOWN).toString());
        tv_pickupMoney.setText(new BigDecimal(money + "").setScale(2, BigDecimal.ROUND_DOWN).toString());

        iv_back.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        tv_pickup.setOnClickListener(this);

    }

    /**
     * 获取支付宝授权信息
     */
    private void initAuthorInfo() {
        // Asks for the stored account info with type "2"; the answer arrives in
        // onLoginAuthorInfoSuccess or onLoginAuthorInfoTokenError.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> param = new HashMap<>();
            param.put("userToken", userToken);
            param.put("type", "2");
            loginAuthorInfoModel.getLoginAuthorInfo(param, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 显示已存在dialog
     */
    private void showExistDialog() {
        // Builds a fresh dialog on each call; tapping its root layout or outside it closes it.
        existDialog = new Dialog(this, R.style.dialog);
        existDialog.setCanceledOnTouchOutside(true);
        View inflate = View.inflate(this, R.layout.dialog_activity_pickupmoney_exist, null);
        RelativeLayout rlView = (RelativeLayout) inflate.findViewById(R.id.pickupmonet_exist_dialog_rl_view);
        ImageView iv_bg = (ImageView) inflate.findViewById(R.id.pickupmonet_exist_dialog_iv_bg);

        UIUtils.setNetImg(this,
                R.drawable.img_pickupmoney_exist_bg,
                iv_bg,
                R.drawable.img_pickupmoney_exist_bg,
                R.drawable.img_pickupmoney_exist_bg,
                false,
                false);

        rlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                existDialog.dismiss();
            }
        });

        existDialog.setContentView(inflate);
        existDialog.show();
    }

    /**
     * 显示绑定支付宝dialog
     */
    private void showBindAlipayDialog() {
        // The positive button dismisses first and then starts the SDK authorization path through
        // bindAlipay.
        bindWechatDialog = new Dialog(this, R.style.dialog);
        bindWechatDialog.setCanceledOnTouchOutside(true);
        View inflate = View.inflate(this, R.layout.dialog_activity_pickupmoney_bindwechat, null);
        TextView cancel = (TextView) inflate.findViewById(R.id.pickupmoney_bindwechat_dialog_tv_cancel);
        TextView positive = (TextView) inflate.findViewById(R.id.pickupmoney_bindwechat_dialog_tv_positive);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWechatDialog.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindWechatDialog.dismiss();
                bindAlipay();
            }
        });

        bindWechatDialog.setContentView(inflate);
        bindWechatDialog.show();
    }

    /**
     * 显示余额不足dialog
     */
    private void showNotMoneyDialog() {
        notMoneyDialog = new Dialog(this, R.style.dialog);
        notMoneyDialog.setCanceledOnTouchOutside(true);

        View inflate = View.inflate(this, R.layout.dialog_activity_pickupmoney_notmoney, null);
        TextView cancel = (TextView) inflate.findViewById(R.id.pickupmoney_notmoney_dialog_tv_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notMoneyDialog.dismiss();
            }
        });

        notMoneyDialog.setContentView(inflate);
        notMoneyDialog.show();
    }

    /**
     * 显示确认dialog
     */
    private void showConfirmDialog(final ThirdLoginInfoItem item) {
        confirmDialog = new Dialog(this, R.style.dialog);
        confirmDialog.setCanceledOnTouchOutside(true);

        View inflate = View.inflate(this, R.layout.dialog_activity_pickupmoney_confirm, null);
        ImageView headImg = (ImageView) inflate.findViewById(R.id.pickupmoney_confirm_dialog_iv_pic);
        TextView nickname = (TextView) inflate.findViewById(R.id.pickupmoney_confirm_dialog_title);
        TextView positive = (TextView) inflate.findViewById(R.id.pickupmoney_confirm_dialog_tv_positive);

        // 设置头像
        UIUtils.setNetImgCicrle(this, item.getImg(), headImg, R.drawable.img_user_usericon, true);
        nickname.setText(item.getNick_name());

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked at tap time; when offline the dialog stays open so the
                // user can tap again.
                if (UIUtils.isNetworkAvailable()) {
                    confirmDialog.dismiss();
                    pickupMoney(item);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

            }
        });

        confirmDialog.setContentView(inflate);
        confirmDialog.show();
    }

    /**
     * 显示输入dialog
     */
    private void showInputDialog(boolean isExist, ThirdLoginInfoItem infoItem) {
        inputDialog = new Dialog(this, R.style.dialog);
        inputDialog.setCanceledOnTouchOutside(true);
        View inflate = View.inflate(this, R.layout.dialog_activity_pickupmoney_input, null);

        ImageView iv_bg = (ImageView) inflate.findViewById(R.id.pickupmoney_input_iv_bg);
        final EditText et_userName = (EditText) inflate.findViewById(R.id.pickupmoney_input_et_username);
        final EditText et_account = (EditText) inflate.findViewById(R.id.pickupmoney_input_et_phone);

        UIUtils.setNetImg(this,
                R.drawable.img_employeemanager_dialog_bg,
                iv_bg,
                R.drawable.img_employeemanager_dialog_bg,
                R.drawable.img_employeemanager_dialog_bg,
                false,
                false);

        TextView cancel = (TextView) inflate.findViewById(R.id.pickupmoney_input_tv_cancel);
        TextView positive = (TextView) inflate.findViewById(R.id.pickupmoney_input_tv_positive);

        // Both the flag and a non-null item are needed to prefill; otherwise the fields are
        // cleared.
        if (isExist && infoItem != null) {   // 已存在支付宝信息
            et_userName.setText(infoItem.getReal_name());
            et_account.setText(infoItem.getAccount());
        } else {
            et_userName.setText("");
            et_account.setText("");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        // Copied into a final local so the anonymous listener below can capture it.
        final boolean finalIsExist = isExist;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = et_userName.getText().toString().trim();
                String account = et_account.getText().toString().trim();
                // Name is validated before account, so one tap shows at most one toast; the dialog
                // stays open after a valid submit, and a successful bind continues in
                // onBindAliInfoSuccess.
                if (!StringUtils.isNotBlank(userName)) {
                    UIUtils.showToast("请输入您的真实姓名");
                } else {
                    if (!StringUtils.isNotBlank(account)) {
                        UIUtils.showToast("请输入您的支付宝账号");
                    } else {
                        if (finalIsExist) {
                            bindAlipay2(userName, account);
                        } else {
                            bindAlipay2(userName, account);
                        }
                    }
                }
            }
        });

        inputDialog.setContentView(inflate);
        inputDialog.show();
    }

    /**
     * 提现 第二种
     */
    private void pickupMoney2(){
        // Relies on thirdLoginInfoItem being non-null, as set by onBindAliInfoSuccess just before
        // this call; type "2" is what the result screen reads to label the channel.
        if (UIUtils.isNetworkAvailable()) {
            thirdLoginInfoItem.setType("2");
            Map<String, String> param = new HashMap<>();
            param.put("userToken", userToken);
            param.put("money", currentPrice);
            param.put("type", "2");
            pickupMoneyModel.pickupMoney(param, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 绑定支付宝 第二种
     *
     * @param name    真实姓名
     * @param account 帐号
     */
    private void bindAlipay2(String name, String account) {
        // Sends the typed real name and account; the reply lands in onBindAliInfoSuccess or
        // onBindAliInfoTokenError.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> param = new HashMap<>();
            param.put("userToken", userToken);
            param.put("name", name);
            param.put("account", account);
            bindAliInfoModel.getBindAliInfo(param, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 绑定支付宝
     */
    private void bindAlipay() {
        // Requests the auth-info string that onAliAuthorInfoSuccess passes to the Alipay SDK.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> param = new HashMap<>();
            param.put("userToken", userToken);
            aliAuthorInfoModel.getAliAuthorInfo(param, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 提现出去
     */
    private void pickupMoney(ThirdLoginInfoItem item) {
        // Stored so onPickupMoneySuccess can forward the chosen account; this method does no
        // network check because its caller in showConfirmDialog already did.
        thirdLoginInfoItem = item;
        Map<String, String> param = new HashMap<>();
        param.put("userToken", userToken);
        param.put("money", currentPrice);
        param.put("type", "2");
        pickupMoneyModel.pickupMoney(param, this);
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there, which lets it
     * show toasts and call the models after the worker thread posts the SDK result.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.e("eeee", "授权成功   userID:" + authResult.getUserId());

                        // When offline the auth result is dropped without a toast.
                        if (UIUtils.isNetworkAvailable()) {
                            Map<String, String> param = new HashMap<>();
                            param.put("userToken", userToken);
                            param.put("code", authResult.getAuthCode());
                            param.put("thirdID", authResult.getUserId());
                            // Binds with the SDK auth code and user ID instead of a typed name and
                            // account; success continues in onBindAliInfoSuccess as on the typed
                            // path.
                            bindAliInfoModel.getBindAliInfo(param, PickupMoneyActivity.this);
                        }
                    } else {
                        // 其他状态值则为授权失败
                        UIUtils.showToast("授权失败" + authResult.getAuthCode());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Message code shared by the sender in onAliAuthorInfoSuccess and the switch above; only the
     * match between them matters.
     */
    private static final int SDK_AUTH_FLAG = 2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so each one
        // created is dismissed and released here.
        if (existDialog != null) {
            existDialog.dismiss();
            existDialog = null;
        }
        if (bindWechatDialog != null) {
            bindWechatDialog.dismiss();
            bindWechatDialog = null;
        }
        if (notMoneyDialog != null) {
            notMoneyDialog.dismiss();
            notMoneyDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickupmoney_iv_back:
                onBackPressed();
                break;

            case R.id.pickupmoney_tv_pickup:
                if (UIUtils.isNetworkAvailable()) {
                    // Minimum is 100 hundredths, shown as 1.00: "99" opens the not-enough dialog,
                    // while "100" goes on to fetch account info.
                    if (Integer.parseInt(currentPrice) >= 100) {
                        initAuthorInfo();
                    } else {
                        showNotMoneyDialog();
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onAliAuthorInfoSuccess(final String authInfo) {
        // A blank auth-info string is ignored, so no SDK call is made.
        if (StringUtils.isNotBlank(authInfo)) {
            Runnable authRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(PickupMoneyActivity.this);
                    // 调用授权接口，获取授权结果
                    Map<String, String> result = authTask.authV2(authInfo, true);

                    // The result map travels to mHandler under SDK_AUTH_FLAG, since this code is
                    // not on the UI thread.
                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread authThread = new Thread(authRunnable);
            authThread.start();
        }
    }

    @Override
    public void onAliAuthorInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            // Opens the login screen on top of this one; this activity is not finished.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onLoginAuthorInfoSuccess(List<ThirdLoginInfoItem> list) {
        // Only the first stored account is used to prefill; an empty or null list opens a blank
        // input dialog.
        if (list != null && list.size() > 0) {
            showInputDialog(true, list.get(0));
        }else{
            showInputDialog(false, null);
        }

    }

    @Override
    public void onLoginAuthorInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onBindAliInfoSuccess(ThirdLoginInfoItem infoItem) {
        // A null result is ignored, leaving the input dialog open.
        if (infoItem != null) {
            this.thirdLoginInfoItem = infoItem;
            // 支付宝信息绑定成功后提现
            pickupMoney2();
        }
    }

    @Override
    public void onBindAliInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onPickupMoneySuccess(String orderID,String time) {
        Intent intent = new Intent(this, PickupMoneyResultActivity.class);
        // The item goes as a Parcelable extra; the result screen reads it back with
        // getParcelableExtra under the same key, as it does "time" and "money".
        intent.putExtra("infoItem", thirdLoginInfoItem);
        intent.putExtra("time",time);
        intent.putExtra("money",currentPrice);
        startActivity(intent);
        // Finished so that going back from the result screen does not return here; onDestroy then
        // dismisses any open dialogs.
        finish();
    }

    @Override
    public void onPickupMoneyTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onPickUpMoneyExistError() {
        // Shown when the server reports an existing withdrawal instead of creating a new one.
        showExistDialog();
    }
}
