/*
 * Hosts a web payment page in a WebView and decides where the user goes next from the page's
 * navigation. The start URL, a reference success URL and the order id come from the launching
 * Intent. Each link the page follows is stored in pageUrl and its domain is compared with the
 * success URL's domain; a match opens PaySuccessActivity with the order id. The back key runs the
 * same domain test on the last stored page to choose between the main tab screen and simply
 * closing. Order-status callbacks, served by the model created in onCreate, lead to the success
 * screen, the login screen or closing.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.InquireOrderStatusListener;
import com.talvotia.mtx.model.InquireOrderStatusModel;
import com.talvotia.mtx.model.impl.InquireOrderStatusModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * 网页支付
 */
public class PayH5Activity extends BaseActivity implements InquireOrderStatusListener {
    private WebView wv_h5;

    /**
     * Starting payment page, read from the "payH5Url" extra and loaded once in initView.
     */
    private String url;
    /**
     * Only the value UIUtils.getDomain returns for this URL is ever used, as the target for both
     * domain comparisons.
     */
    private String paySuccessUrl;
    /**
     * Last URL the page navigated to. It is written by shouldOverrideUrlLoading and read by
     * onKeyDown.
     */
    private String pageUrl;

    private String orderId;
    private String userToken;
    private InquireOrderStatusModel inquireOrderStatusModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        url = intent.getStringExtra("payH5Url");
        paySuccessUrl = intent.getStringExtra("payH5Success");
        // Seeds pageUrl with the start URL, so a back press before any navigation tests the start
        // page's domain.
        pageUrl = url.toString();
        setContentView(R.layout.activity_pay_h5);

        StatusBarUtil.setColor(PayH5Activity.this, getResources().getColor(R.color.colorPrimary),0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改，当状态栏颜色改为白色时
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences userInfo = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // Falls back to an empty string when no token has been stored.
        userToken = userInfo.getString(ConstantUtil.SPS_TOKEN,"");
        inquireOrderStatusModel = new InquireOrderStatusModelImpl();
        initView();
    }

    private void initView() {
        wv_h5 = (WebView) findViewById(R.id.payh5_wv_h5);
        WebSettings webSettings = wv_h5.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setUseWideViewPort(true);
        wv_h5.requestFocusFromTouch();
        wv_h5.setDrawingCacheEnabled(true);
        wv_h5.setVerticalScrollBarEnabled(false);
        wv_h5.setHorizontalScrollBarEnabled(false);
        wv_h5.setVerticalScrollbarOverlay(false);
        wv_h5.setHorizontalScrollbarOverlay(false);
        wv_h5.loadUrl(url);

        wv_h5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is recorded before the check, so the back key sees the newest page.
                // Returning super's result lets the WebView load the link itself.
                pageUrl = url;
                checkPaySuccess(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * 当跳转的链接和预设的付款成功的URL域名相同时判断支付成功
     */
    private void checkPaySuccess(String url){
        // Only the two getDomain values are compared, not the full URLs. Any link that yields the
        // same value as paySuccessUrl counts as a successful payment.
        if (UIUtils.getDomain(url).equals(UIUtils.getDomain(paySuccessUrl))){
            Intent intent = new Intent(PayH5Activity.this,PaySuccessActivity.class);
            intent.putExtra("orderId",orderId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the last page matched the success domain, TabMainActivity is started before closing;
        // otherwise the activity just finishes. Every key returns false and super.onKeyDown is
        // never called.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (UIUtils.getDomain(pageUrl).equals(UIUtils.getDomain(paySuccessUrl))){
                startActivity(new Intent(PayH5Activity.this,TabMainActivity.class));
                finish();
            }else {
                finish();
            }

        }
        return false;
    }

    @Override
    public void onInquireOrderStatusSuccess(String status) {
        // Only the status strings "7" and "8" lead to the success screen. Any other value shows a
        // failure toast and closes the page.
        if (status.equals("7")||status.equals("8")){
            Intent intent = new Intent(PayH5Activity.this,PaySuccessActivity.class);
            intent.putExtra("orderId",orderId);
            startActivity(intent);
            finish();
        }else {
            UIUtils.showToast("支付失败");
            finish();
        }
    }

    @Override
    public void onInquireOrderStatusTokenError() {
        // A token error sends the user to login only when the network is up; offline it shows a
        // toast and the page stays open.
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(PayH5Activity.this, LoginActivity.class));
            finish();
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onInquireOrderStatusError() {
        // A failed status query closes the page without any message.
        finish();
    }
}
