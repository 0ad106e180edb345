/*
 * Displays one reservation order, fetched by the "orderId" extra, and lets the user share it, open
 * the shop on a map, view or pick dishes, pick an invoice, pay, or cancel. Each onResume asks
 * OrderInfoModel for the order unless the invoice picker was opened. onOrderInfoSuccess then lays
 * out the screen by the order's status string and chains a shop-info request, which decides the
 * dish row, and for some orders a company-invoice request, which fills billId and hides the
 * loading overlay. For orders in status "3" or "4", cancelling or paying first cancels the
 * in-progress payment, and cancelPayStatus tells onCancelPayOrderingSuccess which action to
 * finish. Amounts arrive as integer strings of hundredths and are shown with two decimals, rounded
 * down.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.CompanyInvoiceInfoItem;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.OrderInfoItem;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.listener.CancelHelpOrderListener;
import com.talvotia.mtx.listener.CancelOrderListener;
import com.talvotia.mtx.listener.CancelPayOrderingListener;
import com.talvotia.mtx.listener.CompanyInvoiceInfoListener;
import com.talvotia.mtx.listener.OrderInfoListener;
import com.talvotia.mtx.listener.ShopInfoByIdListener;
import com.talvotia.mtx.model.CancelHelpOrderModel;
import com.talvotia.mtx.model.CancelOrderModel;
import com.talvotia.mtx.model.CancelPayOrderingModel;
import com.talvotia.mtx.model.CompanyInvoiceInfoModel;
import com.talvotia.mtx.model.OrderInfoModel;
import com.talvotia.mtx.model.ShopInfoByIdModel;
import com.talvotia.mtx.model.impl.CancelHelpOrderModelImpl;
import com.talvotia.mtx.model.impl.CancelOrderModelImpl;
import com.talvotia.mtx.model.impl.CancelPayOrderingModelImpl;
import com.talvotia.mtx.model.impl.CompanyInvoiceInfoModelImpl;
import com.talvotia.mtx.model.impl.OrderInfoModelImpl;
import com.talvotia.mtx.model.impl.ShopInfoByIdModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passes itself as the listener to each of the six models it creates, so every model result comes
 * back into one of the callback methods below. Each token-error callback opens LoginActivity and
 * finishes when the network is up, and only shows a toast otherwise.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener, CancelHelpOrderListener, CancelOrderListener, CancelPayOrderingListener,
        CompanyInvoiceInfoListener, OrderInfoListener, ShopInfoByIdListener {
    /**
     * Read once in onCreate from the app's shared preferences, with an empty string when nothing
     * is stored, and sent with every request this screen makes.
     */
    private String userToken;
    /**
     * Taken from the launching intent, so it is null if the extra is absent. The order fetch sends
     * it under the key "orderId", while the cancel requests send it under "orderID".
     */
    private String orderId;
    /**
     * Filled in asynchronously by shareUrlListener after each order fetch. Until that result
     * arrives it stays empty, so a share made earlier carries no location link.
     */
    private String mBaiduShareUrl = "";
    /**
     * "0" stands for no invoice selection. It is replaced by an EventBus invoice choice or by the
     * company invoice id, reset to "0" when the company invoice comes back null, and passed to
     * DishListActivity and PayActivity.
     */
    private String billId = "0";
    /**
     * Set to true only in the branch where another user asked the viewer to pay (status "2", "4"
     * or "6" with userId different from cuid). Nothing in this class sets it back to false.
     */
    private boolean isHelpPay = false;
    /**
     * Two-decimal amount string such as "123.45", derived from getSendPayCount in the same branch
     * that sets isHelpPay. It is forwarded to PayActivity.
     */
    private String helpPayCount = "";

    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_shopimg;
    private TextView tv_shopname;
    private TextView tv_address;
    private RelativeLayout rl_address;
    private TextView tv_destineTime;
    private TextView tv_peopleNum;
    private TextView tv_boxinfo;
    private TextView tv_orderNumber;
    private TextView tv_orderTime;
    private TextView tv_contactName;
    private TextView tv_contactPhone;
    private TextView tv_invoice;
    private RelativeLayout rl_invoice;
    private TextView tv_cancelOrder;
    private TextView tv_payOrder;
    private ImageView iv_invoice_next;
    private TextView tv_invoice_title;
    private TextView tv_invoiceCode;
    private RelativeLayout rl_invoiceCode;
    private RelativeLayout rl_invoiceCodeLine;
    private TextView tv_payCount;
    private RelativeLayout rl_payCount;
    private TextView tv_payTime;
    private RelativeLayout rl_payTime;
    private RelativeLayout rl_payTimeLine;
    private LinearLayout ll_payinfo;
    private TextView tv_payHelp;
    private RelativeLayout rl_payHelp;
    private RelativeLayout rl_payHelpLine;
    private TextView tv_cancelHelpOrder;
    private TextView tv_title;
    //收到的帮支付信息
    private RelativeLayout rl_receivehelp_info;
    //帮支付金额
    private TextView tv_receivehelp_paycount;
    //发起申请人
    private TextView tv_receivehelp_sendpeople;
    /**
     * Stays null until an onOrderInfoSuccess call with a non-null item. Among the click handlers,
     * only the address click tests it for null before use.
     */
    private OrderInfoModel orderInfoModel;
    private OrderInfoItem orderInfoItem;
    private RelativeLayout rl_remark;
    private RelativeLayout rl_remarkLine;
    private TextView tv_remark;
    private CompanyInvoiceInfoModel companyInvoiceInfoModel;
    private CancelOrderModel cancelOrderModel;
    private CancelHelpOrderModel cancelHelpOrderModel;
    private CancelPayOrderingModel cancelPayOrderingModel;
    private LinearLayout ll_loading;
    private ShopInfoByIdModel shopInfoByIdModel;
    private ImageView iv_phone;
    //交易金额
    private TextView tv_amount;
    //优惠金额
    private TextView tv_paycoupon;
    private RelativeLayout rl_amount;
    private RelativeLayout rl_amountLine;
    private RelativeLayout rl_paycoupon;
    private RelativeLayout rl_paycouponLine;
    //查看菜单
    private RelativeLayout rl_dishlist;
    private TextView tv_dishTitle;
    private TextView tv_dishPrice;
    //菜单退款信息
    private RelativeLayout rl_dishdefund;
    private TextView tv_dishRefundTitle;
    private TextView tv_dishRefundPrice;
    /**
     * Starts empty and is replaced by the list from each onOrderInfoSuccess. Its size decides the
     * dish row text, whether DishInfoActivity or DishListActivity opens, and which amount the pay
     * button sends for statuses "0" and "5". The dish clicks cast it to ArrayList, so the model
     * has to hand over an ArrayList.
     */
    private List<MenuRightItem> list_selectRights;
    /**
     * Forwarded unchanged to DishInfoActivity as "menuDesc".
     */
    private String menuDesc;

    /**
     * The shop's is_menu string from onShopInfoSuccess. For orders in status "0", "3" or "5" with
     * no selected dishes, only the exact value "true" makes the dish row appear.
     */
    private String isMenu;
    /**
     * Both cancel dialogs are stored in this one field, so onDestroy dismisses whichever of them
     * was shown last.
     */
    private Dialog cancelOrderDialog;
    private Dialog cancelHelpOrderSuccessDialog;
    /**
     * Records which action must follow a successful payment cancellation: 0 cancels the order, 1
     * cancels the help-pay request, 2 opens PayActivity. Each caller sets it right before calling
     * cancelPayOrdering.
     */
    private int cancelPayStatus = 0;
    //是否是跳转到发票界面
    private boolean isOpenInvoice = false;

    /**
     * Creates all models before initView and before any request, because the first request is sent
     * from onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. Older devices keep the default
        // status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        // The token is read once here and not re-read on resume. A token changed elsewhere while
        // this screen is alive is only used after the screen is recreated.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        orderInfoModel = new OrderInfoModelImpl();
        companyInvoiceInfoModel = new CompanyInvoiceInfoModelImpl();
        cancelOrderModel = new CancelOrderModelImpl();
        cancelHelpOrderModel = new CancelHelpOrderModelImpl();
        cancelPayOrderingModel = new CancelPayOrderingModelImpl();
        shopInfoByIdModel = new ShopInfoByIdModelImpl();
        orderId = getIntent().getStringExtra("orderId");
        list_selectRights = new ArrayList<>();
        // The Baidu map SDK is initialized before initView, because initView creates the
        // ShareUrlSearch instance.
        SDKInitializer.initialize(getApplicationContext());
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible again, and EventBus throws if the
        // same subscriber registers twice, hence the check. Registration is only undone in
        // onDestroy, so an invoice event posted by OrderSelectInvoiceActivity while this screen is
        // stopped still reaches it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the invoice picker, the refetch is skipped. Otherwise
        // onCompanyInvoiceInfoSuccess would overwrite the invoice text and billId just set by the
        // EventBus event. The flag stays true until the address, cancel-help or pay click clears
        // it, so resumes up to then also skip the refetch.
        if (!isOpenInvoice) {
            initData();
        }
    }

    /**
     * With no thread mode given, EventBus uses its default posting mode, so this runs on whatever
     * thread posted the event. Messages other than the invoice message are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        switch (eventItem.getMsg()) {
            case "orderselectinvoice_msg":
                //发票相关处理
                tv_invoice.setText(eventItem.getHint());
                // The event's hint becomes the visible invoice text and its id becomes the bill id
                // sent later to DishListActivity and PayActivity.
                billId = eventItem.getId();
                break;
            default:
                break;
        }
    }

    /**
     * Only the location share result is used. The POI-detail and route callbacks ignore their
     * results.
     */
    OnGetShareUrlResultListener shareUrlListener = new OnGetShareUrlResultListener() {
        @Override
        public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {

        }

        @Override
        public void onGetLocationShareUrlResult(ShareUrlResult result) {
            // Overwrites the link on every result, so the most recent order fetch decides what the
            // share texts append.
            mBaiduShareUrl = result.getUrl();
        }

        @Override
        public void onGetRouteShareUrlResult(ShareUrlResult arg0) {

        }
    };
    /**
     * Created in initView and released in onDestroy.
     */
    private ShareUrlSearch mShareUrlSearch;

    /**
     * Binds the views and routes every clickable view to onClick. It also hides the dish, refund
     * and remark rows until order data decides them.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.orderinfo_iv_back);
        iv_share = (ImageView) findViewById(R.id.orderinfo_iv_share);
        iv_shopimg = (ImageView) findViewById(R.id.orderinfo_iv_shopimg);
        tv_shopname = (TextView) findViewById(R.id.orderinfo_tv_shopname);
        tv_address = (TextView) findViewById(R.id.orderinfo_tv_shopaddressinfo);
        rl_address = (RelativeLayout) findViewById(R.id.orderinfo_rl_address);
        tv_destineTime = (TextView) findViewById(R.id.orderinfo_tv_orderdestinetime);
        tv_peopleNum = (TextView) findViewById(R.id.orderinfo_tv_orderpeoplenum);
        tv_boxinfo = (TextView) findViewById(R.id.orderinfo_tv_orderbox);
        tv_orderNumber = (TextView) findViewById(R.id.orderinfo_tv_ordernumber);
        tv_orderTime = (TextView) findViewById(R.id.orderinfo_tv_ordertime);
        tv_contactName = (TextView) findViewById(R.id.orderinfo_tv_contactname);
        tv_contactPhone = (TextView) findViewById(R.id.orderinfo_tv_contactphone);
        tv_invoice = (TextView) findViewById(R.id.orderinfo_tv_invoice);
        rl_invoice = (RelativeLayout) findViewById(R.id.orderinfo_rl_invoice);
        tv_cancelOrder = (TextView) findViewById(R.id.orderinfo_tv_cancelorder);
        tv_payOrder = (TextView) findViewById(R.id.orderinfo_tv_payorder);
        iv_invoice_next = (ImageView) findViewById(R.id.orderinfo_iv_invoice_next);
        tv_invoice_title = (TextView) findViewById(R.id.orderinfo_tv_invoice_title);
        tv_invoiceCode = (TextView) findViewById(R.id.orderinfo_tv_invoicecode);
        rl_invoiceCode = (RelativeLayout) findViewById(R.id.orderinfo_rl_invoicecode);
        rl_invoiceCodeLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line7);
        tv_payCount = (TextView) findViewById(R.id.orderinfo_tv_paycount);
        rl_payCount = (RelativeLayout) findViewById(R.id.orderinfo_rl_paycount);
        tv_payTime = (TextView) findViewById(R.id.orderinfo_tv_paytime);
        rl_payTime = (RelativeLayout) findViewById(R.id.orderinfo_rl_paytime);
        rl_payTimeLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line9);
        ll_payinfo = (LinearLayout) findViewById(R.id.orderinfo_ll_payinfo);
        tv_payHelp = (TextView) findViewById(R.id.orderinfo_tv_payhelp);
        rl_payHelp = (RelativeLayout) findViewById(R.id.orderinfo_rl_payhelp);
        rl_payHelpLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line10);
        tv_cancelHelpOrder = (TextView) findViewById(R.id.orderinfo_tv_cancelhelp);
        tv_title = (TextView) findViewById(R.id.orderinfo_tv_title);
        //收到的帮支付信息
        rl_receivehelp_info = (RelativeLayout) findViewById(R.id.orderinfo_rl_receivehelp_info);
        //帮支付金额
        tv_receivehelp_paycount = (TextView) findViewById(R.id.orderinfo_tv_receivehelp_paycount);
        //发起申请人
        tv_receivehelp_sendpeople = (TextView) findViewById(R.id.orderinfo_tv_receivehelp_sendpeople);
        rl_remark = (RelativeLayout) findViewById(R.id.orderinfo_rl_orderremark);
        rl_remarkLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line_remark);
        tv_remark = (TextView) findViewById(R.id.orderinfo_tv_orderremark);
        ll_loading = (LinearLayout) findViewById(R.id.orderinfo_ll_loading);
        iv_phone = (ImageView) findViewById(R.id.orderinfo_iv_phone);

        //交易金额
        tv_amount = (TextView) findViewById(R.id.orderinfo_tv_amount);
        //优惠金额
        tv_paycoupon = (TextView) findViewById(R.id.orderinfo_tv_paycoupon);
        rl_amount = (RelativeLayout) findViewById(R.id.orderinfo_rl_amount);
        rl_amountLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line11);
        rl_paycoupon = (RelativeLayout) findViewById(R.id.orderinfo_rl_paycoupon);
        rl_paycouponLine = (RelativeLayout) findViewById(R.id.orderinfo_rl_line12);


        //查看菜单
        rl_dishlist = (RelativeLayout) findViewById(R.id.orderinfo_rl_dishlist);
        tv_dishTitle = (TextView) findViewById(R.id.orderinfo_tv_dishlist_title);
        tv_dishPrice = (TextView) findViewById(R.id.orderinfo_tv_dishlist_price);

        //菜单退款信息
        rl_dishdefund = (RelativeLayout) findViewById(R.id.orderinfo_rl_dishrefund);
        tv_dishRefundTitle = (TextView) findViewById(R.id.orderinfo_tv_dishrefund_title);
        tv_dishRefundPrice = (TextView) findViewById(R.id.orderinfo_tv_dishrefund_price);


        // The dish row is shown later by onOrderInfoSuccess and onShopInfoSuccess. The refund row
        // is only shown for statuses "9" and "10".
        rl_dishlist.setVisibility(View.GONE);
        rl_dishdefund.setVisibility(View.GONE);


        rl_remarkLine.setVisibility(View.GONE);
        rl_remark.setVisibility(View.GONE);
        // The overlay stays until a branch of onOrderInfoSuccess or onCompanyInvoiceInfoSuccess
        // hides it, or initData finds no network.
        ll_loading.setVisibility(View.VISIBLE);

        // The listener is attached here, before onOrderInfoSuccess issues the first location share
        // request, so that first result is not lost.
        mShareUrlSearch = ShareUrlSearch.newInstance();
        mShareUrlSearch.setOnGetShareUrlResultListener(shareUrlListener);

        // Each of these views is dispatched by its id in the single onClick switch below. Views
        // not registered here never reach it.
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_invoice.setOnClickListener(this);
        tv_cancelOrder.setOnClickListener(this);
        tv_payOrder.setOnClickListener(this);
        tv_cancelHelpOrder.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        iv_shopimg.setOnClickListener(this);
        tv_shopname.setOnClickListener(this);
        rl_dishlist.setOnClickListener(this);
    }

    /**
     * Runs from every onResume unless the invoice picker was opened, so the order is fetched again
     * on each return. Without network a toast shows and the loading overlay is hidden.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("orderId", orderId);
            // The result arrives in onOrderInfoSuccess, or in onOrderInfoTokenError when the token
            // is rejected.
            orderInfoModel.getOrderInfo(params, this);
        } else {
            ll_loading.setVisibility(View.GONE);
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 显示取消订单对话框
     */
    private void showCancelOrderDialog() {
        // Each call builds a new dialog and replaces the stored reference. The style and the
        // layout come from resources.
        cancelOrderDialog = new Dialog(this, R.style.dialog);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_orderinfo_cancelorder, null);
        TextView tv_cancel = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_cancel);
        TextView tv_positive = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_positive);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderDialog.dismiss();
                // From onClick this dialog opens only for statuses "0", "3" and "5", so among the
                // two chained codes only "3" reaches this point. For "3", the payment cancellation
                // goes first with cancelPayStatus 0, and onCancelPayOrderingSuccess then calls
                // cancelOrder. This chained request does not check the network first.
                if (orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("4")) {
                    //请求取消支付订单
                    cancelPayStatus = 0;
                    Map<String, String> params = new HashMap<>();
                    params.put("userToken", userToken);
                    params.put("orderID", orderId);
                    cancelPayOrderingModel.cancelPayOrdering(params, OrderInfoActivity.this);
                } else {
                    cancelOrder();
                }
            }
        });
        cancelOrderDialog.setContentView(view);
        cancelOrderDialog.show();
    }

    /**
     * 取消订单弹窗
     */
    private void showSendCancelHelpOrderDialog(boolean isCancelOrder) {
        // Reuses cancelOrderDialog and the same layout as showCancelOrderDialog. Here one of two
        // title views is chosen instead of the default title.
        cancelOrderDialog = new Dialog(this, R.style.dialog);
        cancelOrderDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_orderinfo_cancelorder, null);
        TextView tv_title = (TextView) view.findViewById(R.id.cancelorder_dialog_title);
        TextView tv_title2 = (TextView) view.findViewById(R.id.cancelorder_dialog_receive_title);
        TextView tv_cancel = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_cancel);
        TextView tv_positive = (TextView) view.findViewById(R.id.cancelorder_dialog_tv_positive);

        // true comes from the cancel-order button for statuses other than "0", "3" and "5", and
        // the title then names the requester by name and mobile. false comes from the cancel-help
        // button, which onOrderInfoSuccess shows only when userId equals cuid for statuses "2",
        // "4" and "6".
        if (isCancelOrder) {
            tv_title.setVisibility(View.GONE);
            tv_title2.setVisibility(View.VISIBLE);
            tv_title2.setText("确认取消来自" + orderInfoItem.getUserName() + "(" + orderInfoItem.getUserMobile() + ")\n的代支付请求");
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title2.setVisibility(View.GONE);
            tv_title.setText("确认取消代支付");
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrderDialog.dismiss();
                // For "3" or "4", the payment is cancelled first with cancelPayStatus 1, so the
                // help-pay cancellation follows in onCancelPayOrderingSuccess. Any other status
                // cancels the help-pay request directly.
                if (orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("4")) {
                    //请求取消支付订单
                    cancelPayStatus = 1;
                    Map<String, String> params = new HashMap<>();
                    params.put("userToken", userToken);
                    params.put("orderID", orderId);
                    cancelPayOrderingModel.cancelPayOrdering(params, OrderInfoActivity.this);
                } else {
                    cancelHelpOrder();
                }
            }
        });
        cancelOrderDialog.setContentView(view);
        cancelOrderDialog.show();
    }


    //帮支付取消成功
    private void showCancelHelpOrderSuccessDialog() {
        // The dialog has no buttons wired in this class. However it is dismissed (an outside touch
        // or the back key), the dismiss listener finishes the activity.
        cancelHelpOrderSuccessDialog = new Dialog(this, R.style.dialog);
        cancelHelpOrderSuccessDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_orderinfo_cancelhelpordersuccess, null);
        cancelHelpOrderSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        cancelHelpOrderSuccessDialog.setContentView(view);
        cancelHelpOrderSuccessDialog.show();
    }

    /**
     * On success the model calls onCancelHelpOrderSuccess, which shows the success dialog. Without
     * network only a toast appears and no request is sent.
     */
    private void cancelHelpOrder() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("orderID", orderId);
            cancelHelpOrderModel.cancelHelpOrder(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * On success, onCancelOrderSuccess opens OrderCancelSuccessActivity and finishes this screen.
     */
    private void cancelOrder() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("orderID", orderId);
            cancelOrderModel.cancelOrder(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the activity is destroyed are dismissed here so their windows
        // do not outlive it.
        if (cancelOrderDialog != null) {
            cancelOrderDialog.dismiss();
        }
        // Pairs with the registration in onStart. Unregistering earlier, for example in onStop,
        // would drop the invoice event posted while the picker is in front.
        EventBus.getDefault().unregister(this);
        // The null check covers a destroy that happens before initView created the search object.
        if (mShareUrlSearch != null) {
            mShareUrlSearch.destroy();
        }
        if (cancelHelpOrderSuccessDialog != null) {
            cancelHelpOrderSuccessDialog.dismiss();
        }
    }

    /**
     * Builds a full-screen popup with four share targets and dims the activity window behind it.
     * Each target dismisses the popup first, and that dismissal restores full brightness through
     * the dismiss listener.
     */
    private void showShareDialog() {
        View inview = LayoutInflater.from(this).inflate(R.layout.share_menu, null);
        LinearLayout ll_weixin = (LinearLayout) inview.findViewById(R.id.share_ll_weixin);
        LinearLayout ll_weixincircle = (LinearLayout) inview.findViewById(R.id.share_ll_weixincircle);
        LinearLayout ll_message = (LinearLayout) inview.findViewById(R.id.share_ll_message);
        LinearLayout ll_qq = (LinearLayout) inview.findViewById(R.id.share_ll_qq);
        TextView tv_outside = (TextView) inview.findViewById(R.id.share_tv_outside);

        // The popup is MATCH_PARENT in both directions and focusable, so it takes all touches and
        // the back key. Tapping tv_outside is the in-layout way to close it.
        final PopupWindow popupWindow = new PopupWindow(inview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Returning false consumes no touch, so events go on to the popup's own views as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        // A transparent background keeps the dimmed activity visible around the menu content.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        popupWindow.showAtLocation(inview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();
        // Dims to 0.7 while the popup is open. The dismiss listener below sets it back to 1, so
        // every way of closing the popup, the back key included, restores the window.
        darkenBackground(0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        popupWindow.update();
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Captured once when the popup opens and used by the moments, QQ and SMS targets. The
        // WEIXIN target reads the view again at click time.
        final String tDestineTime = tv_destineTime.getText().toString().trim();
        //微信会话
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The share link is the mini-program card's web fallback, so the card carries an
                // empty link if the location share result has not arrived yet.
                UMMin umMin = new UMMin(mBaiduShareUrl);
                umMin.setThumb(new UMImage(OrderInfoActivity.this, R.drawable.img_wx_program_share));
                umMin.setTitle("我在[" + orderInfoItem.getStoreName() + "]，喊你吃饭啦");
                umMin.setDescription("我在[" + orderInfoItem.getStoreName() + "]，喊你吃饭啦");
                // The mini-program path carries the shop's first facade image (empty when there is
                // none), name, address, booking time and the user's name and mobile as query
                // parameters, concatenated as they are.
                umMin.setPath("/pages/index/index?shopimg=" + (orderInfoItem.getFacade().size() > 0 ? orderInfoItem.getFacade().get(0) : "") + "&shopname=" + orderInfoItem.getStoreName() + "&shopaddress=" + orderInfoItem.getAddress() + "&shoptime=" + tv_destineTime.getText().toString().trim() + "&username=" + orderInfoItem.getUserName() + "&userphone=" + orderInfoItem.getUserMobile());
                // ConstantUtil.WX_PROGRAM_ID names the mini program that the card opens.
                umMin.setUserName(ConstantUtil.WX_PROGRAM_ID);
                new ShareAction(OrderInfoActivity.this).withMedia(umMin)
                        .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .share();
            }
        });
        //微信朋友圈
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The share link is appended directly after the address with no separator. Result
                // callbacks go to umShareListener, which ignores them.
                new ShareAction(OrderInfoActivity.this)
                        .withText("餐厅名称：" + orderInfoItem.getStoreName() + "，预定时间：" + tDestineTime + "，地址：" + orderInfoItem.getAddress() + mBaiduShareUrl)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .share();
            }
        });

        //QQ聊天
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //检测是否安装qq
                if (UIUtils.checkMapAppsIsExist(OrderInfoActivity.this, "com.tencent.mobileqq")) {
                    // Sends plain text through an explicit component in the checked package
                    // instead of through the share library. UIUtils.checkMapAppsIsExist is used
                    // here as a general installed-package test.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "超级聚猩");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "餐厅名称：" + orderInfoItem.getStoreName() + "，预定时间：" + tDestineTime + "，地址：" + orderInfoItem.getAddress() + mBaiduShareUrl);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The explicit component bypasses the system chooser. FLAG_ACTIVITY_NEW_TASK
                    // makes it start in its own task.
                    ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    shareIntent.setComponent(comp);
                    startActivity(shareIntent);
                } else {
                    UIUtils.showToast("本机尚未安装QQ");
                }
            }
        });

        //短信
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Sends the same text as the moments and QQ targets, through the library's SMS
                // platform.
                new ShareAction(OrderInfoActivity.this).setPlatform(SHARE_MEDIA.SMS).setCallback(umShareListener)
                        .withText("餐厅名称：" + orderInfoItem.getStoreName() + "，预定时间：" + tDestineTime + "，地址：" + orderInfoItem.getAddress() + mBaiduShareUrl).share();
            }
        });

    }

    /**
     * Sets the alpha of the whole activity window: 0.7 while the share popup is open, 1 to restore
     * it. FLAG_DIM_BEHIND is added on every call.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library receives results from the platform apps it launches through this
        // activity. Without forwarding them here, its share callbacks would not complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every callback is empty, so success, failure and cancel of a share leave the screen
     * unchanged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    //计算所有点菜价格
    private String getSelectMenuPriceCount(List<MenuRightItem> list) {
        // Adds price times selected count for each dish, with prices as integer strings of
        // hundredths. For example, "1500" × 2 plus "805" × 1 gives 3805, shown as "38.05". An
        // empty list gives 0, shown as "0.00". A price that is not an integer string throws
        // NumberFormatException.
        int menuSum = 0;
        String result = "";
        for (MenuRightItem item : list) {
            menuSum += Integer.parseInt(item.getPrice()) * item.getSelectNum();
        }
        // The sum is divided as a double, and the double's string form is turned into a BigDecimal
        // so that setScale works on the printed digits. Scale 2 with ROUND_DOWN pads and
        // truncates: 100 gives "1.0" and then "1.00".
        BigDecimal bad1 = new BigDecimal(menuSum * 1d / 100 + "");
        BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
        result = bad2.toString();
        return result;
    }


    /**
     * Every view registered in initView lands in this switch. Apart from the back and phone icons,
     * each case checks the network first and shows a toast instead when it is down.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.orderinfo_iv_back:
                onBackPressed();
                break;
            case R.id.orderinfo_iv_phone:
                // ACTION_DIAL opens the dialer with the shop's reception number filled in. The
                // user still has to place the call, so no call permission is needed.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderInfoItem.getReceptionNumber()));
                startActivity(intent);
                break;
            case R.id.orderinfo_iv_share:
                if (UIUtils.isNetworkAvailable()) {
                    showShareDialog();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_tv_shopname:
            case R.id.orderinfo_iv_shopimg:
                if (UIUtils.isNetworkAvailable()) {
                    // Opens the shop page for the order's store id, with "ishome" false and an
                    // empty "serial".
                    intent = new Intent(OrderInfoActivity.this, ShopInfoActivity.class);
                    intent.putExtra("sid", orderInfoItem.getStoreID());
                    intent.putExtra("ishome", false);
                    intent.putExtra("serial", "");
                    startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_rl_address:
                if (UIUtils.isNetworkAvailable()) {
                    // Clearing the flag here lets the next onResume fetch the order again.
                    isOpenInvoice = false;
                    if (orderInfoItem != null) {
                        // The converter takes the order's coordinates as BD09LL. Its result, held
                        // in gcjLatlng, is only used for the second map app.
                        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL);
                        converter.coord(new LatLng(Double.parseDouble(orderInfoItem.getLatitude()), Double.parseDouble(orderInfoItem.getLongitude())));
                        final LatLng gcjLatlng = converter.convert();
                        // The first map package is tried before the second one. The first receives
                        // the order's raw latitude and longitude, while the second receives the
                        // converted point. If neither is installed, a toast says so.
                        if (UIUtils.checkMapAppsIsExist(this, "com.baidu.BaiduMap")) {
                            try {
                                Intent intent1 = new Intent();
                                // The shop name is URI-encoded because it becomes a query value.
                                // If startActivity throws, for example when nothing handles the
                                // scheme, the catch shows a toast instead.
                                intent1.setData(Uri.parse("baidumap://map/marker?"
                                        + "location=" + orderInfoItem.getLatitude() + "," + orderInfoItem.getLongitude() + ""
                                        + "&title=" + Uri.encode(orderInfoItem.getStoreName()) + ""
                                        + "&traffic=on&src=andr.baidu.openAPIdemo"));
                                startActivity(intent1);
                            } catch (Exception ex) {
                                UIUtils.showToast("百度地图异常");
                            }
                        } else if (UIUtils.checkMapAppsIsExist(this, "com.autonavi.minimap")) {
                            try {
                                Intent intent2 = new Intent();
                                intent2.setAction("android.intent.action.VIEW");
                                intent2.setPackage("com.autonavi.minimap");
                                intent2.addCategory("android.intent.category.DEFAULT");
                                // Latitude and longitude come from the converted point. "dev=0" is
                                // passed along with the source application name.
                                intent2.setData(Uri.parse("androidamap://viewMap?" +
                                        "sourceApplication=mtx" +
                                        "&poiname=" + Uri.encode(orderInfoItem.getStoreName()) +
                                        "&lat=" + gcjLatlng.latitude +
                                        "&lon=" + gcjLatlng.longitude +
                                        "&dev=0"));
                                startActivity(intent2);
                            } catch (Exception ex) {
                                UIUtils.showToast("高德地图异常");
                            }
                        } else {
                            UIUtils.showToast("本机还没有安装相关地图应用");
                        }
                    } else {
                        UIUtils.showToast("数据异常，请稍后重试");
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_rl_dishlist:
                if (UIUtils.isNetworkAvailable()) {
                    // For statuses "0", "3" and "5", DishInfoActivity opens as editable (isMine
                    // true) when dishes are already selected. With no dishes, DishListActivity
                    // opens to pick them, and it receives the current billId. Any other status
                    // opens DishInfoActivity read-only (isMine false).
                    if (orderInfoItem.getStatus().equals("0") || orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("5")) {
                        if (list_selectRights.size() > 0) {
                            intent = new Intent(OrderInfoActivity.this, DishInfoActivity.class);
                            intent.putExtra("isMine", true);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("menuDesc", menuDesc);
                            // The unchecked cast needs the runtime list to be an ArrayList of
                            // Parcelable items.
                            intent.putParcelableArrayListExtra("lists", (ArrayList<? extends Parcelable>) list_selectRights);
                            startActivity(intent);
                        } else {
                            intent = new Intent(OrderInfoActivity.this, DishListActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("shopId", orderInfoItem.getStoreID());
                            intent.putExtra("billId", billId);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(OrderInfoActivity.this, DishInfoActivity.class);
                        intent.putExtra("isMine", false);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("menuDesc", menuDesc);
                        intent.putParcelableArrayListExtra("lists", (ArrayList<? extends Parcelable>) list_selectRights);
                        startActivity(intent);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_rl_invoice:
                if (UIUtils.isNetworkAvailable()) {
                    // Set before the picker starts, so the onResume that follows the picker's
                    // return skips the refetch and keeps the invoice chosen through EventBus.
                    isOpenInvoice = true;
                    startActivity(new Intent(this, OrderSelectInvoiceActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_tv_cancelhelp:
                // The flag is cleared before the network test, so the next resume refetches even
                // when this click only shows a toast.
                isOpenInvoice = false;
                if (UIUtils.isNetworkAvailable()) {
                    showSendCancelHelpOrderDialog(false);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_tv_cancelorder:
                if (UIUtils.isNetworkAvailable()) {
                    // Statuses "0", "3" and "5" get the plain cancel dialog. Every other status
                    // gets the help-pay cancel dialog with the requester's name, because its
                    // cancel-order button belongs to the "ask someone to pay" layout or to a paid
                    // layout.
                    if (orderInfoItem.getStatus().equals("0") || orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("5")) {
                        showCancelOrderDialog();
                    } else {
                        showSendCancelHelpOrderDialog(true);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.orderinfo_tv_payorder:
                if (UIUtils.isNetworkAvailable()) {
                    isOpenInvoice = false;
                    if (orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("4")) {
                        //先取消进行中的支付，成功后再进入支付页
                        cancelPayStatus = 2;
                        // PayActivity is opened from onCancelPayOrderingSuccess once the payment
                        // cancellation succeeds. If it does not succeed, nothing opens.
                        Map<String, String> params = new HashMap<>();
                        params.put("userToken", userToken);
                        params.put("orderID", orderId);
                        cancelPayOrderingModel.cancelPayOrdering(params, this);
                    } else if (orderInfoItem.getStatus().equals("0") || orderInfoItem.getStatus().equals("5")) {
                        // For statuses "0" and "5" with selected dishes, isHelpPay is sent as true
                        // and helpPayCount is the menu total. For example, 3800 hundredths gives
                        // "38.00". Without dishes, the current field values are sent instead.
                        if (list_selectRights.size() > 0) {
                            intent = new Intent(OrderInfoActivity.this, PayActivity.class);
                            intent.putExtra("shopName", orderInfoItem.getStoreName());
                            intent.putExtra("orderId", orderInfoItem.getId());
                            intent.putExtra("billId", billId);
                            intent.putExtra("isMenuPay", false);
                            intent.putExtra("isHelpPay", true);
                            intent.putExtra("helpPayCount", getSelectMenuPriceCount(list_selectRights));
                            startActivity(intent);
                        } else {
                            intent = new Intent(OrderInfoActivity.this, PayActivity.class);
                            intent.putExtra("shopName", orderInfoItem.getStoreName());
                            intent.putExtra("orderId", orderInfoItem.getId());
                            intent.putExtra("billId", billId);
                            intent.putExtra("isMenuPay", false);
                            intent.putExtra("isHelpPay", isHelpPay);
                            intent.putExtra("helpPayCount", helpPayCount);
                            startActivity(intent);
                        }
                    } else {
                        // The remaining statuses send the fields set by onOrderInfoSuccess. These
                        // are true and the request amount only when another user asked the viewer
                        // to pay.
                        intent = new Intent(OrderInfoActivity.this, PayActivity.class);
                        intent.putExtra("shopName", orderInfoItem.getStoreName());
                        intent.putExtra("orderId", orderInfoItem.getId());
                        intent.putExtra("billId", billId);
                        intent.putExtra("isMenuPay", false);
                        intent.putExtra("isHelpPay", isHelpPay);
                        intent.putExtra("helpPayCount", helpPayCount);
                        startActivity(intent);
                    }
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    /**
     * Called with the fetched order. A null item changes nothing, so the loading overlay stays up.
     * For a non-null item it stores the data, fires the shop-info and share-link requests, fills
     * the common fields, and then shows or hides rows per status group. Statuses outside "0" and
     * "2" to "10" get no status layout, and the overlay stays visible.
     */
    @Override
    public void onOrderInfoSuccess(OrderInfoItem orderInfoItem, List<MenuRightItem> list_selectRights, String menuDesc) {
        if (orderInfoItem != null) {
            this.orderInfoItem = orderInfoItem;
            // The list and menu text are stored before the shop-info request, because
            // onShopInfoSuccess reads them together with orderInfoItem.
            this.list_selectRights = list_selectRights;
            this.menuDesc = menuDesc;
            // Without network the shop-info request is skipped, and the dish row keeps the
            // visibility set below.
            if (UIUtils.isNetworkAvailable()) {
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("storeID", this.orderInfoItem.getStoreID());
                shopInfoByIdModel.getShopInfo(params, this);
            }
            // StringUtils.isNotBlank treats null, empty and whitespace-only remarks alike, so all
            // of them hide the remark row and its divider.
            if (StringUtils.isNotBlank(this.orderInfoItem.getRemark())) {
                rl_remark.setVisibility(View.VISIBLE);
                rl_remarkLine.setVisibility(View.VISIBLE);
                tv_remark.setText(this.orderInfoItem.getRemark());
            } else {
                rl_remark.setVisibility(View.GONE);
                rl_remarkLine.setVisibility(View.GONE);
            }
            // A new share link is requested on every fetch. Latitude and longitude are parsed from
            // strings, so a non-numeric value throws NumberFormatException here.
            mShareUrlSearch.requestLocationShareUrl((new LocationShareURLOption().location(new LatLng(Double.parseDouble(this.orderInfoItem.getLatitude()), Double.parseDouble(this.orderInfoItem.getLongitude())))
                    .snippet(this.orderInfoItem.getAddress())
                    .name(this.orderInfoItem.getStoreName())));
            // The first facade image is loaded, with the default shop image used as both
            // placeholder and error image. With no images, the default image is set directly.
            if (this.orderInfoItem.getFacade().size() > 0) {
                UIUtils.setNetImg(this, this.orderInfoItem.getFacade().get(0), iv_shopimg, R.drawable.img_shopimg_default, R.drawable.img_shopimg_default, false, true);
            } else {
                iv_shopimg.setImageResource(R.drawable.img_shopimg_default);
            }
            tv_shopname.setText(this.orderInfoItem.getStoreName());
            tv_address.setText(this.orderInfoItem.getAddress());
            String subscribeTime = this.orderInfoItem.getSubscribeTime().trim();
            // Drops the last three characters of the trimmed booking time. For example, "18:30:00"
            // becomes "18:30". A string shorter than three characters throws
            // StringIndexOutOfBoundsException.
            tv_destineTime.setText(subscribeTime.substring(0, subscribeTime.length() - 3));
            tv_peopleNum.setText(this.orderInfoItem.getSubscribePeople() + "人");
            // Only "1" to "4" set the seating text. Any other value leaves what the view showed
            // before.
            if (this.orderInfoItem.getSubscribeBalcony().equals("1")) {
                tv_boxinfo.setText("大厅");
            } else if (this.orderInfoItem.getSubscribeBalcony().equals("2")) {
                tv_boxinfo.setText("包厢");
            } else if (this.orderInfoItem.getSubscribeBalcony().equals("3")) {
                tv_boxinfo.setText("包厢  若没有包厢可接受大厅");
            } else if (this.orderInfoItem.getSubscribeBalcony().equals("4")) {
                tv_boxinfo.setText("座位不限");
            }
            tv_orderNumber.setText(this.orderInfoItem.getOrderNum());
            tv_orderTime.setText(this.orderInfoItem.getCreateAt());
            tv_contactName.setText(this.orderInfoItem.getUserName());
            tv_contactPhone.setText(this.orderInfoItem.getUserMobile());

            // The row is hidden first, then shown for "0", "3" and "5". onShopInfoSuccess makes
            // the final choice for every status once the shop data arrives.
            rl_dishlist.setVisibility(View.GONE);
            // Statuses "0", "3" and "5" keep the invoice row clickable and hide every
            // payment-result row, since nothing has been paid yet.
            if (this.orderInfoItem.getStatus().equals("0") || this.orderInfoItem.getStatus().equals("3") || this.orderInfoItem.getStatus().equals("5")) {
                tv_title.setText("订单详情");
                rl_dishlist.setVisibility(View.VISIBLE);
                rl_receivehelp_info.setVisibility(View.GONE);
                rl_payHelp.setVisibility(View.GONE);
                rl_payHelpLine.setVisibility(View.GONE);
                tv_cancelOrder.setVisibility(View.VISIBLE);
                tv_payOrder.setVisibility(View.VISIBLE);
                tv_cancelHelpOrder.setVisibility(View.GONE);
                ll_payinfo.setVisibility(View.VISIBLE);
                tv_invoice_title.setText("发票信息:");
                iv_invoice_next.setVisibility(View.VISIBLE);
                rl_invoice.setClickable(true);
                rl_invoice.setEnabled(true);
                rl_invoiceCodeLine.setVisibility(View.GONE);
                rl_invoiceCode.setVisibility(View.GONE);
                rl_payCount.setVisibility(View.GONE);
                rl_amount.setVisibility(View.GONE);
                rl_amountLine.setVisibility(View.GONE);
                rl_paycoupon.setVisibility(View.GONE);
                rl_paycouponLine.setVisibility(View.GONE);
                rl_payTimeLine.setVisibility(View.GONE);
                rl_payTime.setVisibility(View.GONE);
                // Only the exact string "false" means no company invoice, and then the overlay is
                // hidden right away. Any other value requests the company invoice, whose callback
                // hides the overlay. Without network nothing hides it.
                if (this.orderInfoItem.getIsCompanyUser().equals("false")) {
                    tv_invoice.setText("不需要发票");
                    ll_loading.setVisibility(View.GONE);
                } else {
                    if (UIUtils.isNetworkAvailable()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("userToken", userToken);
                        companyInvoiceInfoModel.getCompanyInvoiceInfo(params, this);
                    }
                }
            } else if (this.orderInfoItem.getStatus().equals("2") || this.orderInfoItem.getStatus().equals("4") || this.orderInfoItem.getStatus().equals("6")) {
                // userId equal to cuid puts the viewer on the requesting side. That side sees the
                // mobile number that was asked to pay, plus a cancel-help button instead of the
                // cancel and pay buttons.
                if (this.orderInfoItem.getUserId().equals(this.orderInfoItem.getCuid())) {
                    tv_title.setText("订单详情");
                    rl_receivehelp_info.setVisibility(View.GONE);
                    rl_payHelp.setVisibility(View.VISIBLE);
                    rl_payHelpLine.setVisibility(View.VISIBLE);
                    tv_cancelOrder.setVisibility(View.GONE);
                    tv_payOrder.setVisibility(View.GONE);
                    tv_cancelHelpOrder.setVisibility(View.VISIBLE);
                    tv_payHelp.setText(this.orderInfoItem.getReceiveMobile());
                    ll_payinfo.setVisibility(View.VISIBLE);
                    tv_invoice_title.setText("发票信息:");
                    iv_invoice_next.setVisibility(View.GONE);
                    rl_invoice.setClickable(false);
                    rl_invoice.setEnabled(false);
                    rl_invoiceCodeLine.setVisibility(View.GONE);
                    rl_invoiceCode.setVisibility(View.GONE);
                    rl_payCount.setVisibility(View.GONE);
                    rl_amount.setVisibility(View.GONE);
                    rl_amountLine.setVisibility(View.GONE);
                    rl_paycoupon.setVisibility(View.GONE);
                    rl_paycouponLine.setVisibility(View.GONE);
                    rl_payTimeLine.setVisibility(View.GONE);
                    rl_payTime.setVisibility(View.GONE);
                    if (StringUtils.isNotBlank(this.orderInfoItem.getBillTitle())) {
                        tv_invoice.setText(this.orderInfoItem.getBillTitle());
                    } else {
                        tv_invoice.setText("不需要发票");
                    }
                } else {
                    // The other side is the user asked to pay. It sees the request amount and
                    // requester, keeps the cancel and pay buttons, and sets the help-pay fields
                    // that the pay button forwards.
                    tv_title.setText("求付款");
                    rl_receivehelp_info.setVisibility(View.VISIBLE);
                    rl_payHelp.setVisibility(View.GONE);
                    rl_payHelpLine.setVisibility(View.GONE);
                    tv_cancelOrder.setVisibility(View.VISIBLE);
                    tv_payOrder.setVisibility(View.VISIBLE);
                    tv_cancelHelpOrder.setVisibility(View.GONE);
                    // getSendPayCount is in hundredths. For example, "12345" becomes 123.45 and is
                    // shown as "￥123.45". A non-integer string throws NumberFormatException.
                    int receiveCount = Integer.parseInt(this.orderInfoItem.getSendPayCount());
                    BigDecimal bad1 = new BigDecimal(receiveCount * 1d / 100 + "");
                    BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                    tv_receivehelp_paycount.setText("￥" + bad2.toString());

                    tv_receivehelp_sendpeople.setText("申请人：" + this.orderInfoItem.getUserName() + "(" + this.orderInfoItem.getUserMobile() + ")");
                    isHelpPay = true;
                    helpPayCount = bad2.toString();
                    ll_payinfo.setVisibility(View.VISIBLE);
                    tv_invoice_title.setText("发票信息:");
                    iv_invoice_next.setVisibility(View.GONE);
                    rl_invoice.setClickable(false);
                    rl_invoice.setEnabled(false);
                    rl_invoiceCodeLine.setVisibility(View.GONE);
                    rl_invoiceCode.setVisibility(View.GONE);
                    rl_payCount.setVisibility(View.GONE);
                    rl_amount.setVisibility(View.GONE);
                    rl_amountLine.setVisibility(View.GONE);
                    rl_paycoupon.setVisibility(View.GONE);
                    rl_paycouponLine.setVisibility(View.GONE);
                    rl_payTimeLine.setVisibility(View.GONE);
                    rl_payTime.setVisibility(View.GONE);
                    if (StringUtils.isNotBlank(this.orderInfoItem.getBillTitle())) {
                        tv_invoice.setText(this.orderInfoItem.getBillTitle());
                    } else {
                        tv_invoice.setText("不需要发票");
                    }
                }
                // Reached by both sub-branches, since neither one waits for another request.
                ll_loading.setVisibility(View.GONE);
            } else if (this.orderInfoItem.getStatus().equals("7")) {
                // Status "7" hides the invoice chooser and shows the paid amounts and payment
                // time. The invoice code row appears only when a bill title exists.
                tv_title.setText("订单详情");
                rl_receivehelp_info.setVisibility(View.GONE);
                rl_payHelp.setVisibility(View.GONE);
                rl_payHelpLine.setVisibility(View.GONE);
                tv_cancelOrder.setVisibility(View.VISIBLE);
                tv_payOrder.setVisibility(View.VISIBLE);
                tv_cancelHelpOrder.setVisibility(View.GONE);
                ll_payinfo.setVisibility(View.GONE);
                iv_invoice_next.setVisibility(View.GONE);
                rl_invoice.setClickable(false);
                rl_invoice.setEnabled(false);
                rl_payCount.setVisibility(View.VISIBLE);
                rl_amount.setVisibility(View.VISIBLE);
                rl_amountLine.setVisibility(View.VISIBLE);
                // The coupon row is hidden when the two amount strings are equal as text. When it
                // is shown, its value comes from the subtraction below.
                if (this.orderInfoItem.getAmount().equals(this.orderInfoItem.getPayCount())) {
                    rl_paycoupon.setVisibility(View.GONE);
                    rl_paycouponLine.setVisibility(View.GONE);
                } else {
                    rl_paycoupon.setVisibility(View.VISIBLE);
                    rl_paycouponLine.setVisibility(View.VISIBLE);
                }
                rl_payTimeLine.setVisibility(View.VISIBLE);
                rl_payTime.setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(this.orderInfoItem.getBillTitle())) {
                    tv_invoice_title.setText("发票抬头:");
                    rl_invoiceCodeLine.setVisibility(View.VISIBLE);
                    rl_invoiceCode.setVisibility(View.VISIBLE);
                    tv_invoiceCode.setText(this.orderInfoItem.getIdentifyNumber());
                    tv_invoice.setText(this.orderInfoItem.getBillTitle());
                } else {
                    tv_invoice_title.setText("发票信息:");
                    rl_invoiceCodeLine.setVisibility(View.GONE);
                    rl_invoiceCode.setVisibility(View.GONE);
                    tv_invoice.setText("不需要发票");
                }

                int payCount = Integer.parseInt(this.orderInfoItem.getPayCount());
                int amount = Integer.parseInt(this.orderInfoItem.getAmount());
                // The discount is amount minus payCount. For example, 10000 and 8800 give 1200,
                // shown as "12.00元". A zero or negative difference is shown as "0元".
                int pc = amount - payCount;
                if (pc > 0) {
                    BigDecimal bad1 = new BigDecimal(pc * 1d / 100 + "");
                    BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                    tv_paycoupon.setText(bad2.toString() + "元");
                } else {
                    tv_paycoupon.setText("0元");
                }
                // The same hundredths-to-two-decimals conversion is applied to the total and to
                // the paid amount. For example, 8800 gives "88.00元".
                BigDecimal bad1 = new BigDecimal(amount * 1d / 100 + "");
                BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                tv_amount.setText(bad2.toString() + "元");
                BigDecimal bad3 = new BigDecimal(payCount * 1d / 100 + "");
                BigDecimal bad4 = bad3.setScale(2, BigDecimal.ROUND_DOWN);
                tv_payCount.setText(bad4.toString() + "元");
                tv_payTime.setText(this.orderInfoItem.getPayCreateAt());
                ll_loading.setVisibility(View.GONE);
            } else if (this.orderInfoItem.getStatus().equals("8")) {
                // Status "8" lays out like "7", but also shows the mobile number that was asked to
                // pay.
                tv_title.setText("订单详情");
                rl_receivehelp_info.setVisibility(View.GONE);
                rl_payHelp.setVisibility(View.VISIBLE);
                rl_payHelpLine.setVisibility(View.VISIBLE);
                tv_cancelOrder.setVisibility(View.VISIBLE);
                tv_payOrder.setVisibility(View.VISIBLE);
                tv_cancelHelpOrder.setVisibility(View.GONE);
                tv_payHelp.setText(this.orderInfoItem.getReceiveMobile());
                ll_payinfo.setVisibility(View.GONE);

                iv_invoice_next.setVisibility(View.GONE);
                rl_invoice.setClickable(false);
                rl_invoice.setEnabled(false);
                rl_payCount.setVisibility(View.VISIBLE);
                rl_amount.setVisibility(View.VISIBLE);
                rl_amountLine.setVisibility(View.VISIBLE);
                if (this.orderInfoItem.getAmount().equals(this.orderInfoItem.getPayCount())) {
                    rl_paycoupon.setVisibility(View.GONE);
                    rl_paycouponLine.setVisibility(View.GONE);
                } else {
                    rl_paycoupon.setVisibility(View.VISIBLE);
                    rl_paycouponLine.setVisibility(View.VISIBLE);
                }
                rl_payTimeLine.setVisibility(View.VISIBLE);
                rl_payTime.setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(this.orderInfoItem.getBillTitle())) {
                    tv_invoice_title.setText("发票抬头:");
                    rl_invoiceCodeLine.setVisibility(View.VISIBLE);
                    rl_invoiceCode.setVisibility(View.VISIBLE);
                    tv_invoiceCode.setText(this.orderInfoItem.getIdentifyNumber());
                    tv_invoice.setText(this.orderInfoItem.getBillTitle());
                } else {
                    tv_invoice_title.setText("发票信息:");
                    rl_invoiceCodeLine.setVisibility(View.GONE);
                    rl_invoiceCode.setVisibility(View.GONE);
                    tv_invoice.setText("不需要发票");
                }

                // The amounts here are parsed, subtracted and formatted exactly as in the status
                // "7" branch.
                int payCount = Integer.parseInt(this.orderInfoItem.getPayCount());
                int amount = Integer.parseInt(this.orderInfoItem.getAmount());

                int pc = amount - payCount;
                if (pc > 0) {
                    BigDecimal bad1 = new BigDecimal(pc * 1d / 100 + "");
                    BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                    tv_paycoupon.setText(bad2.toString() + "元");
                } else {
                    tv_paycoupon.setText("0元");
                }
                BigDecimal bad1 = new BigDecimal(amount * 1d / 100 + "");
                BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                tv_amount.setText(bad2.toString() + "元");
                BigDecimal bad3 = new BigDecimal(payCount * 1d / 100 + "");
                BigDecimal bad4 = bad3.setScale(2, BigDecimal.ROUND_DOWN);
                tv_payCount.setText(bad4 + "元");
                tv_payTime.setText(this.orderInfoItem.getPayCreateAt());
                ll_loading.setVisibility(View.GONE);
            } else if (this.orderInfoItem.getStatus().equals("9") || this.orderInfoItem.getStatus().equals("10")) {
                // Statuses "9" and "10" use the paid layout plus the refund row. Only "10" shows
                // the mobile number that was asked to pay.
                if (this.orderInfoItem.getStatus().equals("9")) {
                    rl_payHelp.setVisibility(View.GONE);
                    rl_payHelpLine.setVisibility(View.GONE);
                } else {
                    rl_payHelp.setVisibility(View.VISIBLE);
                    rl_payHelpLine.setVisibility(View.VISIBLE);
                    tv_payHelp.setText(this.orderInfoItem.getReceiveMobile());
                }
                tv_title.setText("订单详情");
                rl_receivehelp_info.setVisibility(View.GONE);
                tv_cancelOrder.setVisibility(View.VISIBLE);
                tv_payOrder.setVisibility(View.VISIBLE);
                tv_cancelHelpOrder.setVisibility(View.GONE);
                ll_payinfo.setVisibility(View.GONE);
                iv_invoice_next.setVisibility(View.GONE);
                rl_invoice.setClickable(false);
                rl_invoice.setEnabled(false);
                rl_payCount.setVisibility(View.VISIBLE);
                rl_amount.setVisibility(View.VISIBLE);
                rl_amountLine.setVisibility(View.VISIBLE);
                if (this.orderInfoItem.getAmount().equals(this.orderInfoItem.getPayCount())) {
                    rl_paycoupon.setVisibility(View.GONE);
                    rl_paycouponLine.setVisibility(View.GONE);
                } else {
                    rl_paycoupon.setVisibility(View.VISIBLE);
                    rl_paycouponLine.setVisibility(View.VISIBLE);
                }
                rl_payTimeLine.setVisibility(View.VISIBLE);
                rl_payTime.setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(this.orderInfoItem.getBillTitle())) {
                    tv_invoice_title.setText("发票抬头:");
                    rl_invoiceCodeLine.setVisibility(View.VISIBLE);
                    rl_invoiceCode.setVisibility(View.VISIBLE);
                    tv_invoiceCode.setText(this.orderInfoItem.getIdentifyNumber());
                    tv_invoice.setText(this.orderInfoItem.getBillTitle());
                } else {
                    tv_invoice_title.setText("发票信息:");
                    rl_invoiceCodeLine.setVisibility(View.GONE);
                    rl_invoiceCode.setVisibility(View.GONE);
                    tv_invoice.setText("不需要发票");
                }

                int payCount = Integer.parseInt(this.orderInfoItem.getPayCount());
                int amount = Integer.parseInt(this.orderInfoItem.getAmount());

                int pc = amount - payCount;
                if (pc > 0) {
                    BigDecimal bad1 = new BigDecimal(pc * 1d / 100 + "");
                    BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                    tv_paycoupon.setText(bad2.toString() + "元");
                } else {
                    tv_paycoupon.setText("0元");
                }
                BigDecimal bad1 = new BigDecimal(amount * 1d / 100 + "");
                BigDecimal bad2 = bad1.setScale(2, BigDecimal.ROUND_DOWN);
                tv_amount.setText(bad2.toString() + "元");
                BigDecimal bad3 = new BigDecimal(payCount * 1d / 100 + "");
                BigDecimal bad4 = bad3.setScale(2, BigDecimal.ROUND_DOWN);
                tv_payCount.setText(bad4.toString() + "元");
                tv_payTime.setText(this.orderInfoItem.getPayCreateAt());
                ll_loading.setVisibility(View.GONE);
                // The refund row becomes visible here. Refund status "0" or "1" shows a waiting
                // text with no amount. "2" or "3" shows the refund count converted from
                // hundredths, for example "2500" as "￥25.00". Other values leave the row's
                // previous texts.
                rl_dishdefund.setVisibility(View.VISIBLE);

                //显示菜单退款信息
                if (this.orderInfoItem.getRefundStatus().equals("0") || this.orderInfoItem.getRefundStatus().equals("1")) {
                    //等待退款
                    tv_dishRefundTitle.setText("等待退款");
                    tv_dishRefundPrice.setText("");
                } else if (this.orderInfoItem.getRefundStatus().equals("2") || this.orderInfoItem.getRefundStatus().equals("3")) {
                    //退款成功
                    tv_dishRefundTitle.setText("退款成功");
                    int rc = Integer.parseInt(this.orderInfoItem.getRefundCount());
                    BigDecimal bdc1 = new BigDecimal(rc * 1d / 100 + "");
                    BigDecimal bdc2 = bdc1.setScale(2, BigDecimal.ROUND_DOWN);
                    tv_dishRefundPrice.setText("￥" + bdc2.toString());
                }
            }
        }
    }

    /**
     * Shared pattern for every token error: with network, go to LoginActivity and close this
     * screen. Without network, only a toast appears and the screen stays open.
     */
    @Override
    public void onOrderInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCompanyInvoiceInfoSuccess(CompanyInvoiceInfoItem companyInvoiceInfoItem) {
        // Requested only for statuses "0", "3" and "5" when the user is a company user. It is the
        // step that hides the loading overlay in that case. It overwrites any earlier invoice
        // choice, which is why onResume skips the refetch after the invoice picker.
        if (companyInvoiceInfoItem != null) {
            tv_invoice.setText(companyInvoiceInfoItem.getTitle());
            billId = companyInvoiceInfoItem.getId();
            ll_loading.setVisibility(View.GONE);
        } else {
            // A null result means no company invoice: billId goes back to "0" and the overlay is
            // still hidden.
            tv_invoice.setText("不需要发票");
            ll_loading.setVisibility(View.GONE);
            billId = "0";
        }
    }

    @Override
    public void onCompanyInvoiceInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelOrderSuccess() {
        // The cancellation has already succeeded on the server at this point. Without network the
        // screen still stays open and only a toast appears.
        if (UIUtils.isNetworkAvailable()) {
            //订单取消成功
            startActivity(new Intent(this, OrderCancelSuccessActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelOrderTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Finishing is left to the success dialog's dismiss listener.
     */
    @Override
    public void onCancelHelpOrderSuccess() {
        showCancelHelpOrderSuccessDialog();
    }

    @Override
    public void onCancelHelpOrderTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    /**
     * Continues the action chosen before cancelPayOrdering was called. Any value other than 0, 1
     * or 2 does nothing.
     */
    @Override
    public void onCancelPayOrderingSuccess() {
        if (cancelPayStatus == 0) {
            cancelOrder();
        } else if (cancelPayStatus == 1) {
            cancelHelpOrder();
        } else if (cancelPayStatus == 2) {
            // The same extras as the pay button's last branch, so help-pay orders forward
            // isHelpPay and the request amount.
            Intent intent = new Intent(OrderInfoActivity.this, PayActivity.class);
            intent.putExtra("shopName", orderInfoItem.getStoreName());
            intent.putExtra("orderId", orderInfoItem.getId());
            intent.putExtra("billId", billId);
            intent.putExtra("isMenuPay", false);
            intent.putExtra("isHelpPay", isHelpPay);
            intent.putExtra("helpPayCount", helpPayCount);
            startActivity(intent);
        }
    }

    @Override
    public void onCancelPayOrderingTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Decides the dish row once the shop data arrives. It reads orderInfoItem and
     * list_selectRights, which onOrderInfoSuccess stores before sending this request. A null shop
     * item leaves the row as onOrderInfoSuccess set it.
     */
    @Override
    public void onShopInfoSuccess(ShopInfoItem shopInfoItem) {
        if (shopInfoItem != null) {
            isMenu = shopInfoItem.getIs_menu();
            // Only this status group can show "online ordering" with an empty price, and only when
            // is_menu is exactly "true". With selected dishes, every group shows "selected menu"
            // with the total, for example "￥38.00".
            if (orderInfoItem.getStatus().equals("0") || orderInfoItem.getStatus().equals("3") || orderInfoItem.getStatus().equals("5")) {
                if (list_selectRights.size() > 0) {
                    rl_dishlist.setVisibility(View.VISIBLE);
                    tv_dishTitle.setText("已选菜单");
                    tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                } else {
                    if (isMenu.equals("true")) {
                        rl_dishlist.setVisibility(View.VISIBLE);
                        tv_dishTitle.setText("在线点菜");
                        tv_dishPrice.setText("");
                    } else {
                        rl_dishlist.setVisibility(View.GONE);
                    }
                }
            } else if (orderInfoItem.getStatus().equals("2") || orderInfoItem.getStatus().equals("4") || orderInfoItem.getStatus().equals("6")) {
                // Both sides of the help-pay request end up with the same dish row rule: shown
                // with the total when dishes exist, hidden otherwise.
                if (orderInfoItem.getUserId().equals(orderInfoItem.getCuid())) {
                    if (list_selectRights.size() > 0) {
                        rl_dishlist.setVisibility(View.VISIBLE);
                        tv_dishTitle.setText("已选菜单");
                        tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                    } else {
                        rl_dishlist.setVisibility(View.GONE);
                    }
                } else {
                    if (list_selectRights.size() > 0) {
                        rl_dishlist.setVisibility(View.VISIBLE);
                        tv_dishTitle.setText("已选菜单");
                        tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                    } else {
                        rl_dishlist.setVisibility(View.GONE);
                    }
                }
            } else if (orderInfoItem.getStatus().equals("7")) {
                if (list_selectRights.size() > 0) {
                    rl_dishlist.setVisibility(View.VISIBLE);
                    tv_dishTitle.setText("已选菜单");
                    tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                } else {
                    rl_dishlist.setVisibility(View.GONE);
                }
            } else if (orderInfoItem.getStatus().equals("8")) {
                if (list_selectRights.size() > 0) {
                    rl_dishlist.setVisibility(View.VISIBLE);
                    tv_dishTitle.setText("已选菜单");
                    tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                } else {
                    rl_dishlist.setVisibility(View.GONE);
                }
            } else if (orderInfoItem.getStatus().equals("9") || orderInfoItem.getStatus().equals("10")) {
                if (list_selectRights.size() > 0) {
                    rl_dishlist.setVisibility(View.VISIBLE);
                    tv_dishTitle.setText("已选菜单");
                    tv_dishPrice.setText("￥" + getSelectMenuPriceCount(list_selectRights));
                } else {
                    rl_dishlist.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onShopInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

}
