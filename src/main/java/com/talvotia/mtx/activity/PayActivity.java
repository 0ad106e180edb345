/*
 * Runs the payment screen for one order: the user enters or receives an amount, may apply a
 * coupon, picks a payment channel, and submits, after which the server's order data is handed to
 * the WeChat SDK, the Alipay PayTask, a bank-card web page, or a request asking another registered
 * user to pay. Each server call goes through a model object with this activity as its listener, so
 * results come back through the on...Success / on...Error / on...TokenError callbacks below.
 * payNumber is the shared state that decides both which channel icon is shown and how
 * onPayOrderSuccess treats the returned order string. Coupon choices and WeChat success arrive as
 * EventBus events, Alipay results arrive through mHandler, and onResume checks the flags those
 * paths leave behind.
 */
package com.talvotia.mtx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.OrderInfoItem;
import com.talvotia.mtx.listener.CancelMenuListListener;
import com.talvotia.mtx.listener.CancelPayOrderingListener;
import com.talvotia.mtx.listener.InquireOrderStatusListener;
import com.talvotia.mtx.listener.OrderInfoListener;
import com.talvotia.mtx.listener.PayOrderListener;
import com.talvotia.mtx.listener.SendHelpPayListener;
import com.talvotia.mtx.listener.UserIsExistListener;
import com.talvotia.mtx.model.CancelMenuListModel;
import com.talvotia.mtx.model.CancelPayOrderingModel;
import com.talvotia.mtx.model.InquireOrderStatusModel;
import com.talvotia.mtx.model.OrderInfoModel;
import com.talvotia.mtx.model.PayOrderModel;
import com.talvotia.mtx.model.SendHelpPayModel;
import com.talvotia.mtx.model.UserIsExistModel;
import com.talvotia.mtx.model.impl.CancelMenuListModelImpl;
import com.talvotia.mtx.model.impl.CancelPayOrderingModelImpl;
import com.talvotia.mtx.model.impl.InquireOrderStatusModelImpl;
import com.talvotia.mtx.model.impl.OrderInfoModelImpl;
import com.talvotia.mtx.model.impl.PayOrderModelImpl;
import com.talvotia.mtx.model.impl.SendHelpPayModelImpl;
import com.talvotia.mtx.model.impl.UserIsExistModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.PayResult;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.EditInputFilter;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements every listener itself, so each model call passes PayActivity.this and its result
 * lands in the matching callback on this instance.
 */
public class PayActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SendHelpPayListener, UserIsExistListener, PayOrderListener, CancelPayOrderingListener, OrderInfoListener, InquireOrderStatusListener, CancelMenuListListener {
    private TextView tv_coupon,tv_trueCount,tv_bankType;
    private ImageView iv_back;
    private ImageView iv_weixinicon,iv_phoneicon,iv_bankicon,iv_aliicon;
    private TextView tv_submit,tv_shopname;
    private RelativeLayout rl_weixin,rl_ali,rl_phone,rl_coupon,rl_bankType,rl_bank;
    private EditText et_price,et_phone;
    private ImageView iv_contact;
    /**
     * Selected payment channel, as set in onClick: 0 asks another user to pay by phone, 1 is
     * WeChat, 2 is Alipay, 3 is bank card. initData always starts it at 2.
     */
    private int payNumber = 0;
    private IWXAPI api;
    private String shopName;
    private String orderId,userToken,billId;
    private SendHelpPayModel sendHelpPayModel;
    private UserIsExistModel userIsExistModel;
    private Dialog notUserDialog,helpPayConfirmDialog,sendHelpPaySuccessDialog,bankSelectDialog;
    private boolean isHelpOrder;//是否是帮好友代付
    private String helpPayCount;//如果是帮好友代付，代付金额
    private PayOrderModel payOrderModel;
    private CancelPayOrderingModel cancelPayOrderingModel;
    private InquireOrderStatusModel inquireOrderStatusModel;
    private CancelMenuListModel cancelMenuListModel;
    private OrderInfoModel orderInfoModel;
    /**
     * Request codes keep the permission request apart from the contact-picker result; SDK_PAY_FLAG
     * below is a third, distinct value used only as a Message.what.
     */
    private final int REQUEST_CODE_ASK_CONTACTS = 2001;
    private final int REQUEST_CODE_CONTACT_INFO = 2002;
    private int bankType = 0;
    /**
     * "-1" means no coupon chosen; it is sent as redID in that form, and the coupon picker
     * receives it so it can mark the current choice.
     */
    private String selectCouponId = "-1";
    /**
     * Coupon discount in currency units: the event hint is divided by 100, so a hint of "500"
     * gives 5.0.
     */
    private double disPay = 0;
    private boolean isMenuPay = false;
    /**
     * Set when a payment success is reported while the activity is finishing, so that onResume can
     * still open the success screen later.
     */
    private boolean isWxPaySuccess = false;
    private boolean isAliPaySuccess = false;

    private static final int SDK_PAY_FLAG = 2003;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread for an activity field. That lets the Alipay worker thread post its result here for UI
     * work.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by PayTask.payV2 in onPayOrderSuccess.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success screen is opened here and the flag cleared, so onResume does
                        // not open it again when this activity returns to the front.
                        isAliPaySuccess = true;
                        if (!isFinishing()) {
                            isAliPaySuccess = false;
                            Intent t_intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                            t_intent.putExtra("orderId", orderId);
                            startActivity(t_intent);
                        }
                    } else {
                        // The submit button was disabled when the order was requested in
                        // paySelect. It is re-enabled on failure so the user can retry, and the
                        // server is asked to cancel the pending payment on this order.
                        tv_submit.setEnabled(true);
                        tv_submit.setClickable(true);
                        UIUtils.showToast("支付失败" + resultStatus);
                        if (UIUtils.isNetworkAvailable()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userToken", userToken);
                            map.put("orderID", orderId);
                            cancelPayOrderingModel.cancelPayOrdering(map, PayActivity.this);
                        } else {
                            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reads the login token and the order context from the launching Intent, then builds the
     * views. initView must run before initData, because initData's setText on et_price fires the
     * text watcher that initView registers, and that fills tv_trueCount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        //设置Android M状态栏字体黑色
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);
        // userToken accompanies every request this screen makes; an empty token leads to the
        // token-error callbacks, which send the user to LoginActivity.
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        sendHelpPayModel = new SendHelpPayModelImpl();
        userIsExistModel = new UserIsExistModelImpl();
        payOrderModel = new PayOrderModelImpl();
        cancelPayOrderingModel = new CancelPayOrderingModelImpl();
        orderInfoModel = new OrderInfoModelImpl();
        inquireOrderStatusModel = new InquireOrderStatusModelImpl();
        cancelMenuListModel = new CancelMenuListModelImpl();
        Intent t_intent = getIntent();
        shopName = t_intent.getStringExtra("shopName");
        orderId = t_intent.getStringExtra("orderId");
        billId = t_intent.getStringExtra("billId");
        // isHelpPay means this user is paying on someone else's behalf with a fixed amount.
        // isMenuPay also fixes the amount but keeps the phone and coupon rows. Both read the
        // amount from the "helpPayCount" extra.
        isHelpOrder = t_intent.getBooleanExtra("isHelpPay", false);
        isMenuPay = t_intent.getBooleanExtra("isMenuPay", false);
        helpPayCount = t_intent.getStringExtra("helpPayCount");
        initView();
        initData();
    }

    /**
     * The registration check stops onStart from registering twice after the activity returns from
     * the background. The matching unregister happens only in onDestroy, so events are still
     * received while another screen is on top.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Handles two events. "payCouponSelect_id" comes back from the coupon picker with the coupon
     * id and its value in hundredths. "wxpay_success_info" reports a WeChat payment success and
     * carries the order id in its hint.
     */
    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        if (eventItem.getMsg().equals("payCouponSelect_id")) {
            String payMoneyS = et_price.getText().toString().trim();
            selectCouponId = eventItem.getId();
            if (selectCouponId.equals("-1")) {
                tv_coupon.setText("");
                disPay = 0;
                tv_trueCount.setText(payMoneyS);
            } else {
                // Example: hint "500" with price "12.30" gives disPay 5.0, shown as "-￥5.00", and
                // truePay 12.30 - 5.00 = 7.30. Both values are cut to two decimals with
                // ROUND_DOWN, so 7.309 would show as 7.30.
                disPay = Double.parseDouble(eventItem.getHint()) / 100;
                tv_coupon.setText("-￥" + new BigDecimal(disPay + "").setScale(2, BigDecimal.ROUND_DOWN).toString());
                double truePay = new BigDecimal(payMoneyS).subtract(new BigDecimal(disPay + "").setScale(2, BigDecimal.ROUND_DOWN)).doubleValue();
                // When the discount reaches or exceeds the price, for example price "3" with a
                // 5.00 coupon giving -2, the payable amount shown is "1" rather than a zero or
                // negative value.
                if (truePay < 0.01) {
                    tv_trueCount.setText("1");
                } else {
                    tv_trueCount.setText(new BigDecimal(truePay + "").setScale(2, BigDecimal.ROUND_DOWN).toString());
                }
            }
        } else if (eventItem.getMsg().equals("wxpay_success_info")) {
            // The success screen opens at once when the activity is live. Otherwise the flag stays
            // set for onResume to act on.
            isWxPaySuccess = true;
            if (!isFinishing()) {
                isWxPaySuccess = false;
                Intent t_intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                t_intent.putExtra("orderId", eventItem.getHint());
                startActivity(t_intent);
            }
        }
    }

    /**
     * Binds the views and wires every click to onClick and the price field to this TextWatcher.
     * Bank type starts as the union label, and the WeChat API object is created here for later use
     * in onPayOrderSuccess.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.pay_iv_back);
        et_price = (EditText) findViewById(R.id.pay_et_price);
        rl_weixin = (RelativeLayout) findViewById(R.id.pay_rl_weixin);
        rl_ali = (RelativeLayout) findViewById(R.id.pay_rl_ali);
        iv_weixinicon = (ImageView) findViewById(R.id.pay_iv_weixin_select);
        iv_aliicon = (ImageView) findViewById(R.id.pay_iv_ali_select);
        tv_shopname = (TextView) findViewById(R.id.pay_tv_shopname);
        tv_submit = (TextView) findViewById(R.id.pay_tv_subimt);
        et_phone = (EditText) findViewById(R.id.pay_et_phone);
        iv_phoneicon = (ImageView) findViewById(R.id.pay_iv_phone_select);
        iv_bankicon = (ImageView) findViewById(R.id.pay_iv_bank_select);
        iv_contact = (ImageView) findViewById(R.id.pay_iv_phone_next);
        rl_phone = (RelativeLayout) findViewById(R.id.pay_rl_phone);
        rl_bank = (RelativeLayout) findViewById(R.id.pay_rl_bank);
        rl_coupon = (RelativeLayout) findViewById(R.id.pay_rl_coupon);
        rl_bankType = (RelativeLayout) findViewById(R.id.pay_rl_bankselelct);
        tv_coupon = (TextView) findViewById(R.id.pay_tv_coupon);
        tv_trueCount = (TextView) findViewById(R.id.pay_tv_truecount);
        tv_bankType = (TextView) findViewById(R.id.pay_tv_banktype);
        tv_bankType.setText("银联支付");
        api = WXAPIFactory.createWXAPI(this, ConstantUtil.WX_PAY_ID);

        // EditInputFilter constrains what can be typed into the price field; the amount is still
        // checked with UIUtils.isPayConformRules before use.
        InputFilter[] filters = {new EditInputFilter()};
        et_price.setFilters(filters);
        // Prefills the payer phone from the ConstantUtil help-pay preference keys when a non-blank
        // value is stored.
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_HELPPAY_INFO, Context.MODE_PRIVATE);
        String payPhone = sp.getString(ConstantUtil.SPS_PAYPHONE, "");
        if (StringUtils.isNotBlank(payPhone)) {
            et_phone.setText(payPhone);
        }

        //事件监听
        et_price.addTextChangedListener(this);
        // Every clickable view shares the single onClick below, which dispatches by view id.
        iv_back.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_ali.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_contact.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_bank.setOnClickListener(this);
        rl_coupon.setOnClickListener(this);
    }

    /**
     * Runs on first show and whenever the user comes back from a payment app or page. Unless
     * Alipay is the selected channel, the order is re-fetched so onOrderInfoSuccess can reopen
     * submit for a pending order. With no network, the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When payNumber is 2, the order re-fetch is skipped and only the Alipay flag below is
        // checked.
        if (payNumber != 2) {
            if (!isWxPaySuccess) {
                if (UIUtils.isNetworkAvailable()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userToken", userToken);
                    map.put("orderId", orderId);
                    orderInfoModel.getOrderInfo(map, PayActivity.this);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    finish();
                }
            } else {
                isWxPaySuccess = false;
                if (!isFinishing()) {
                    Intent t_intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                    t_intent.putExtra("orderId", orderId);
                    startActivity(t_intent);
                }
            }
        }
        // Covers an Alipay success that mHandler recorded while the activity was finishing; each
        // flag is cleared before use so the success screen opens only once.
        if (isAliPaySuccess) {
            isAliPaySuccess = false;
            if (!isFinishing()) {
                Intent t_intent = new Intent(PayActivity.this, PaySuccessActivity.class);
                t_intent.putExtra("orderId", orderId);
                startActivity(t_intent);
            }
        }
    }

    /**
     * Both branches select Alipay by default. In the help-pay case the amount is fixed and the
     * phone and coupon rows are hidden. In the menu-pay case the amount is fixed too, but those
     * rows stay visible. Otherwise the amount starts empty and editable.
     */
    private void initData() {
        if (isHelpOrder) {
            et_price.setEnabled(false);
            et_price.setFocusable(false);
            et_price.setText(helpPayCount);
            rl_phone.setVisibility(View.GONE);
            rl_coupon.setVisibility(View.GONE);
            // resetSelectView clears all four channel icons before the chosen one is marked,
            // keeping exactly one marked.
            payNumber = 2;
            resetSelectView();
            iv_aliicon.setImageResource(R.drawable.img_pay_seleted);
        } else {
            if (isMenuPay) {
                et_price.setEnabled(false);
                et_price.setFocusable(false);
                et_price.setText(helpPayCount);
            } else {
                et_price.setEnabled(true);
                et_price.setFocusable(true);
                et_price.setText("");
            }
            rl_phone.setVisibility(View.VISIBLE);
            rl_coupon.setVisibility(View.VISIBLE);
            payNumber = 2;
            resetSelectView();
            iv_aliicon.setImageResource(R.drawable.img_pay_seleted);
        }
        tv_shopname.setText(shopName);
    }

    /**
     * Called after the READ_CONTACTS request from onClick; the picker opens only when the first
     * result is a grant, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OpenContacts();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets every channel icon to the unselected image; callers then mark the one matching
     * payNumber.
     */
    private void resetSelectView() {
        iv_phoneicon.setImageResource(R.drawable.img_pay_default);
        iv_weixinicon.setImageResource(R.drawable.img_pay_default);
        iv_aliicon.setImageResource(R.drawable.img_pay_default);
        iv_bankicon.setImageResource(R.drawable.img_pay_default);
    }

    /**
     * Launches the system contact picker; the chosen contact URI comes back in onActivityResult
     * under REQUEST_CODE_CONTACT_INFO.
     */
    private void OpenContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        startActivityForResult(intent, REQUEST_CODE_CONTACT_INFO);
    }

    /**
     * A cancelled pick returns null data and is ignored. Otherwise the picked number is written
     * into the phone field with spaces removed, for example "12 34 56" becomes "123456", and the
     * cursor is moved to its end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CONTACT_INFO) {
            if (data == null) return;
            Uri uri = data.getData();
            //处理返回的data,获取选择的联系人信息
            String[] contacts = getPhoneContacts(uri);
            // contacts[1] stays null when the contact has no phone number, so the field is left
            // unchanged.
            if (contacts[1] != null) {
                et_phone.setText(contacts[1].replaceAll(" ", ""));
                et_phone.setSelection(contacts[1].replaceAll(" ", "").length());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns {display name, first phone number}. It first reads the picked contact row for its
     * name and _ID, then queries the phone data table filtered by that CONTACT_ID and takes the
     * first row's NUMBER.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The contact id is passed as a selection argument bound to "?" rather than joined
            // into the query text.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone != null && phone.getCount() > 0) {
                phone.moveToFirst();
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    /**
     * Asks the server whether the phone belongs to a registered user; the answer arrives in
     * onUserIsExistSuccess.
     */
    private void requestPhoneIsUser(String phone) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("phone", phone);
            userIsExistModel.userIsExist(map, PayActivity.this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Builds a dialog of four bank rows. The row matching type (0 to 3) shows its check image.
     * Tapping a row stores its index in bankType, updates the label and closes the dialog.
     */
    private void showBankSelectDialog(int type) {
        bankSelectDialog = new Dialog(this, R.style.dialog);
        bankSelectDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_pay_bankselect, null);
        RelativeLayout rl_icbc = (RelativeLayout) view.findViewById(R.id.pay_bankselect_rl_icbc);
        RelativeLayout rl_abc = (RelativeLayout) view.findViewById(R.id.pay_bankselect_rl_abc);
        RelativeLayout rl_ccb = (RelativeLayout) view.findViewById(R.id.pay_bankselect_rl_ccb);
        RelativeLayout rl_union = (RelativeLayout) view.findViewById(R.id.pay_bankselect_rl_union);
        ImageView iv_icbc = (ImageView) view.findViewById(R.id.pay_bankselect_iv_icbc);
        ImageView iv_abc = (ImageView) view.findViewById(R.id.pay_bankselect_iv_abc);
        ImageView iv_ccb = (ImageView) view.findViewById(R.id.pay_bankselect_iv_ccb);
        ImageView iv_union = (ImageView) view.findViewById(R.id.pay_bankselect_iv_union);
        iv_icbc.setVisibility(View.GONE);
        iv_abc.setVisibility(View.GONE);
        iv_ccb.setVisibility(View.GONE);
        iv_union.setVisibility(View.GONE);
        // Any type outside 0 to 3 leaves all four check images hidden.
        if (type == 0) {
            iv_icbc.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            iv_abc.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            iv_ccb.setVisibility(View.VISIBLE);
        }else if(type == 3){
            iv_union.setVisibility(View.VISIBLE);
        }

        // Each row handler refers to the bankSelectDialog field, so the field must still hold this
        // dialog when the row is tapped.
        rl_icbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankType = 0;
                bankSelectDialog.dismiss();
                tv_bankType.setText(R.string.pay_icbc);
            }
        });

        rl_abc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankType = 1;
                bankSelectDialog.dismiss();
                tv_bankType.setText(R.string.pay_abc);
            }
        });

        rl_ccb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankType = 2;
                bankSelectDialog.dismiss();
                tv_bankType.setText(R.string.pay_ccb);
            }
        });
        rl_union.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankType = 3;
                bankSelectDialog.dismiss();
                tv_bankType.setText(R.string.pay_union);
            }
        });

        bankSelectDialog.setContentView(view);
        bankSelectDialog.show();
    }

    /**
     * Shows the phone and amount for confirmation. Only the positive button sends the request;
     * cancel or an outside touch just closes the dialog.
     */
    private void showHelpPayConfirmDialog(final String phone, final String payCount) {
        helpPayConfirmDialog = new Dialog(this, R.style.dialog);
        helpPayConfirmDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_pay_helppayconfirm, null);
        ImageView iv_bg = (ImageView) view.findViewById(R.id.pay_helppayconfirm_iv_bg);
        TextView tv_phone = (TextView) view.findViewById(R.id.pay_helppayconfirm_tv_phone);
        TextView tv_payCount = (TextView) view.findViewById(R.id.pay_helppayconfirm_tv_paycount);
        TextView tv_cancel = (TextView) view.findViewById(R.id.pay_helppayconfirm_tv_cancel);
        TextView tv_positive = (TextView) view.findViewById(R.id.pay_helppayconfirm_tv_positive);
        UIUtils.setNetImg(PayActivity.this, R.drawable.img_employeemanager_dialog_bg, iv_bg, R.drawable.img_employeemanager_dialog_bg, R.drawable.img_employeemanager_dialog_bg, false, false);
        tv_phone.setText(phone);
        tv_payCount.setText(payCount);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpPayConfirmDialog.dismiss();
            }
        });

        // The dialog is dismissed before sending, so a second tap cannot submit the same request
        // twice from this dialog.
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpPayConfirmDialog.dismiss();
                //发起代付请求
                sendHelpPay(phone, payCount);
            }
        });

        helpPayConfirmDialog.setContentView(view);
        helpPayConfirmDialog.show();
    }

    /**
     * Sends a request asking the user with this phone to pay the order. The reply goes to
     * onSendHelpPaySuccess or onSendHelpPayTokenError.
     */
    private void sendHelpPay(String phone, String payCount) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("orderID", orderId);
            map.put("phone", phone);
            map.put("billID", billId);
            // The amount goes to the server in hundredths: "12.34" becomes 1234, and intValue
            // drops any further fraction, so "12.345" gives 1234.
            map.put("payCount", new BigDecimal(payCount).movePointRight(2).intValue() + "");
            sendHelpPayModel.sendHelpPay(map, PayActivity.this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Closing this dialog by any means opens TabMainActivity, which ends the help-pay flow.
     */
    private void showHelpPaySuccessDialog() {
        sendHelpPaySuccessDialog = new Dialog(this, R.style.dialog);
        sendHelpPaySuccessDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_pay_helppaysuccess, null);
        sendHelpPaySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(PayActivity.this, TabMainActivity.class);
                startActivity(intent);
            }
        });
        sendHelpPaySuccessDialog.setContentView(view);
        sendHelpPaySuccessDialog.show();
    }

    /**
     * Shown when the entered phone is not a registered user, so no help-pay request is sent.
     */
    private void showPhoneNotRegisterUserDialog() {
        notUserDialog = new Dialog(this, R.style.dialog);
        notUserDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_pay_phonenotuser, null);
        notUserDialog.setContentView(view);
        notUserDialog.show();
    }

    /**
     * Dismisses any dialog still showing so none outlives its activity window, and unregisters
     * from EventBus to match the registration in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notUserDialog != null) {
            notUserDialog.dismiss();
            notUserDialog = null;
        }
        if (helpPayConfirmDialog != null) {
            helpPayConfirmDialog.dismiss();
            helpPayConfirmDialog = null;
        }
        if (sendHelpPaySuccessDialog != null) {
            sendHelpPaySuccessDialog.dismiss();
            sendHelpPaySuccessDialog = null;
        }
        if (bankSelectDialog != null) {
            bankSelectDialog.dismiss();
            bankSelectDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Submits payment for the chosen channel. Channel 0 starts the phone lookup chain
     * (requestPhoneIsUser, then the confirm dialog, then sendHelpPay). Every other channel
     * requests a server order whose reply reaches onPayOrderSuccess.
     */
    private void paySelect(int payNumber, String payCount) {
        // Only a non-blank phone accepted by UIUtils.isPhone starts the lookup.
        if (payNumber == 0) {
            String phone = et_phone.getText().toString().trim();
            if (StringUtils.isNotBlank(phone)) {
                if (UIUtils.isPhone(phone)) {
                    requestPhoneIsUser(phone);
                }
            } else {
                UIUtils.showToast("请输入代付人手机号");
            }
        } else {
            if (UIUtils.isNetworkAvailable()) {
                String payCount_et = et_price.getText().toString().trim();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("orderID", orderId);
                // payCount is the amount after the coupon and amount is the entered price, both
                // sent in hundredths with ROUND_DOWN. For example "7.309" becomes "730" and
                // "12.30" becomes "1230".
                map.put("payCount", new BigDecimal(payCount).movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).toString());
                // payType maps the channel to the server's code: 1 becomes "0", 2 becomes "1", 3
                // becomes "2", and bank card also sends bankType "UPOP". Any other value keeps the
                // default "1".
                String payType = "1";
                if (payNumber == 1) {
                    payType = "0";
                } else if (payNumber == 2) {
                    payType = "1";
                } else if (payNumber == 3) {
                    payType = "2";
                    //银联
                    map.put("bankType", "UPOP");
                }
                map.put("payType", payType);
                map.put("billID", billId);
                map.put("redID", selectCouponId);//优惠券id
                map.put("amount", new BigDecimal(payCount_et).movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).toString());
                // Submit stays disabled until onPayOrderError, the Alipay failure branch in
                // mHandler, or onOrderInfoSuccess enables it again, which blocks duplicate orders
                // while a request is pending.
                tv_submit.setEnabled(false);
                tv_submit.setClickable(false);
                payOrderModel.getPayOrder(map, PayActivity.this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    /**
     * For a menu order, the back key first asks the server to cancel the order list, and the
     * screen only goes back in onCancelMenuListSuccess; other orders go back directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控返回键
            if (isMenuPay) {
                cancelMenuList();
            } else {
                this.onBackPressed();
            }
        }
        return false;
    }

    /**
     * Cancels the order list for this order; on success the activity goes back, and with no
     * network it stays open.
     */
    private void cancelMenuList() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("orderID", orderId);
            cancelMenuListModel.cancelMenuList(map, PayActivity.this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Back works like the hardware back key. The channel rows change payNumber only when online
     * and only when a different row is tapped. The coupon row and submit validate the amount
     * before moving on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_iv_back:
                if (isMenuPay) {
                    cancelMenuList();
                } else {
                    this.onBackPressed();
                }
                break;
            case R.id.pay_iv_phone_next:
                // From API 23, READ_CONTACTS must be granted at run time; without it the request
                // is made and onRequestPermissionsResult opens the picker later.
                if (Build.VERSION.SDK_INT >= 23) {
                    int hasPhoneContactsPermission = ActivityCompat.checkSelfPermission(PayActivity.this, Manifest.permission.READ_CONTACTS);
                    if (hasPhoneContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PayActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACTS);
                    } else {
                        OpenContacts();
                    }
                } else {
                    OpenContacts();
                }
                break;
            // Each channel row resets every icon and marks its own. Tapping the row already
            // selected leaves everything as it is.
            case R.id.pay_rl_weixin:
                if (UIUtils.isNetworkAvailable()) {
                    if (payNumber != 1) {
                        payNumber = 1;
                        resetSelectView();
                        iv_weixinicon.setImageResource(R.drawable.img_pay_seleted);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.pay_rl_ali:
                if (UIUtils.isNetworkAvailable()) {
                    if (payNumber != 2) {
                        payNumber = 2;
                        resetSelectView();
                        iv_aliicon.setImageResource(R.drawable.img_pay_seleted);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.pay_rl_phone:
                if (UIUtils.isNetworkAvailable()) {
                    if (payNumber != 0) {
                        payNumber = 0;
                        resetSelectView();
                        iv_phoneicon.setImageResource(R.drawable.img_pay_seleted);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.pay_rl_bank:
                if (UIUtils.isNetworkAvailable()) {
                    if (payNumber != 3) {
                        payNumber = 3;
                        resetSelectView();
                        iv_bankicon.setImageResource(R.drawable.img_pay_seleted);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            // Passes the current price and coupon id to the coupon picker; the picker reports back
            // through the "payCouponSelect_id" event handled in onEventMainThread.
            case R.id.pay_rl_coupon:
                if (UIUtils.isNetworkAvailable()) {
                    String payMoneyS = et_price.getText().toString().trim();
                    if (StringUtils.isNotBlank(payMoneyS)) {
                        if (UIUtils.isPayConformRules(payMoneyS)) {
                            Intent intent = new Intent(PayActivity.this, PayCouponSelectActivity.class);
                            intent.putExtra("paycount", payMoneyS);
                            intent.putExtra("selectCouponId", selectCouponId);
                            startActivity(intent);
                        } else {
                            UIUtils.showToast("请输入正确的付款金额");
                        }
                    } else {
                        UIUtils.showToast("请输入付款金额");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            // Submit needs both a non-blank entered price and a non-blank payable amount, and the
            // payable amount must pass isPayConformRules.
            case R.id.pay_tv_subimt:
                if (UIUtils.isNetworkAvailable()) {
                    // The amount charged is read from tv_trueCount, which holds the price after
                    // any coupon, not from the price field.
                    String payCount = tv_trueCount.getText().toString().trim();
                    String payMoneyS = et_price.getText().toString().trim();
                    if (StringUtils.isNotBlank(payMoneyS)) {
                        if (StringUtils.isNotBlank(payCount)) {
                            if (UIUtils.isPayConformRules(payCount)) {
                                paySelect(payNumber, payCount);
                            } else {
                                UIUtils.showToast("请输入正确的付款金额");
                            }
                        } else {
                            UIUtils.showToast("请输入付款金额");
                        }
                    } else {
                        UIUtils.showToast("请输入付款金额");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    /**
     * Saves the phone that was asked to pay under "helppay_info"/"payphone", then shows the
     * success dialog, which leads on to TabMainActivity.
     */
    @Override
    public void onSendHelpPaySuccess() {
        SharedPreferences sp = getSharedPreferences("helppay_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("payphone", et_phone.getText().toString().trim());
        editor.apply();
        showHelpPaySuccessDialog();
    }

    /**
     * Each TokenError callback opens LoginActivity and closes this screen, but only when the
     * network is up; without network it only shows the message.
     */
    @Override
    public void onSendHelpPayTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent1 = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent1);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * The existence check answers with the string "true"; any other value is treated as an
     * unregistered phone.
     */
    @Override
    public void onUserIsExistSuccess(String isUser) {
        if (isUser.equals("true")) {
            String payCount = et_price.getText().toString().trim();
            showHelpPayConfirmDialog(et_phone.getText().toString().trim(), payCount);
        } else {
            showPhoneNotRegisterUserDialog();
        }
    }

    /**
     * The channel branch follows payNumber at the moment the reply arrives, so orderInfo must be
     * in the format of the channel that was selected when the order was requested.
     */
    @Override
    public void onPayOrderSuccess(final String orderInfo) {
        // WeChat: the reply is JSON whose fields fill a PayReq, and the app id is registered
        // before the request is sent to the WeChat app. Parse errors are only printed.
        if (payNumber == 1) {
            try {
                JSONObject t_json = JSON.parseObject(orderInfo);
                PayReq request = new PayReq();
                request.appId = t_json.getString("appid");
                request.partnerId = t_json.getString("partnerid");
                request.prepayId = t_json.getString("prepayid");
                request.nonceStr = t_json.getString("noncestr");
                request.timeStamp = t_json.getString("timestamp");
                request.packageValue = t_json.getString("package");
                request.sign = t_json.getString("sign");
                // extData carries this order's id along with the request.
                request.extData = orderId;
                api.registerApp(ConstantUtil.WX_PAY_ID);
                api.sendReq(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (payNumber == 2) {
            // Alipay: payV2 blocks until the payment flow returns, so it runs on its own thread
            // and passes the result map to mHandler under SDK_PAY_FLAG.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayActivity.this);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (payNumber == 3) {
            try{
                JSONObject jsonObject = JSON.parseObject(orderInfo);
                String payH5Url = jsonObject.getString("content");
                String payH5Success = jsonObject.getString("frontUrl");
                // Both values must be non-blank, or only a retry message is shown.
                if (StringUtils.isNotBlank(payH5Url)&&StringUtils.isNotBlank(payH5Success)){
                    Intent t_intent = new Intent(PayActivity.this, PayH5Activity.class);
                    t_intent.putExtra("payH5Url",payH5Url);
                    t_intent.putExtra("payH5Success",payH5Success);
                    t_intent.putExtra("orderId",orderId);
                    startActivity(t_intent);
                }else{
                    UIUtils.showToast("银行卡支付异常，请稍后重试");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The server refused to create the payment, so submit is enabled again for another attempt.
     */
    @Override
    public void onPayOrderError() {
        tv_submit.setEnabled(true);
        tv_submit.setClickable(true);
    }

    @Override
    public void onPayOrderTokenErrror() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent1 = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent1);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelPayOrderingSuccess() {

    }

    @Override
    public void onCancelPayOrderingTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent1 = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent1);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Mirrors the typed price into the payable amount, or shows "0.00" when the field is blank;
     * this runs before afterTextChanged for each edit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (StringUtils.isNotBlank(s)) {
            tv_trueCount.setText(s);
        } else {
            tv_trueCount.setText("0.00");
        }
    }

    /**
     * Any change to the price drops the chosen coupon, so a discount worked out for an old price
     * is never kept.
     */
    @Override
    public void afterTextChanged(Editable s) {
        tv_coupon.setText("");
        disPay = 0;
        selectCouponId = "-1";
    }

    /**
     * Called from onResume's re-fetch. When the order status is "3" or "4", submit is enabled
     * again and the server is asked to cancel the pending payment.
     */
    @Override
    public void onOrderInfoSuccess(OrderInfoItem orderInfoItem, List<MenuRightItem> menuRightItems, String orderStatusDescribe) {
        if (orderInfoItem != null) {
            if (orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("4")) {
                tv_submit.setEnabled(true);
                tv_submit.setClickable(true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("orderID", orderId);
                cancelPayOrderingModel.cancelPayOrdering(map, PayActivity.this);
            }
        }
    }

    @Override
    public void onOrderInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent1 = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent1);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

    }

    /**
     * Statuses "7" and "8" open the success screen and close this one; any other status shows a
     * failure message.
     */
    @Override
    public void onInquireOrderStatusSuccess(String orderStatus) {
        if (orderStatus.equals("7") || orderStatus.equals("8")) {
            Intent t_intent = new Intent(PayActivity.this, PaySuccessActivity.class);
            t_intent.putExtra("orderId", orderId);
            startActivity(t_intent);
            finish();
        } else {
            UIUtils.showToast("支付失败");
        }
    }

    @Override
    public void onInquireOrderStatusError() {

    }

    @Override
    public void onInquireOrderStatusTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent1 = new Intent(PayActivity.this, LoginActivity.class);
            startActivity(intent1);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Goes back only after the server has confirmed the cancel requested from the back button or
     * back key.
     */
    @Override
    public void onCancelMenuListSuccess() {
        this.onBackPressed();
    }

    @Override
    public void onCancelMenuListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
