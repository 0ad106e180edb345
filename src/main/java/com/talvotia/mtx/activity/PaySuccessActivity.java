/*
 * Shows the result screen after a payment for the order id passed in the Intent. On creation it
 * reads the stored user token and, when online, asks AdBannerListModel for an image, which
 * onAdBannerSuccess loads into iv_img. A token error from that request sends the user to login.
 * The back key and back icon both return to TabMainActivity. The home text first posts an
 * EventItem on the default EventBus and then opens TabMainActivity. The order text opens
 * OrderInfoActivity for the same order without closing this screen.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.listener.AdBannerListListener;
import com.talvotia.mtx.model.AdBannerListModel;
import com.talvotia.mtx.model.impl.AdBannerListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener,AdBannerListListener{

    private ImageView iv_back;
    private TextView tv_home;
    private TextView tv_order;
    private ImageView iv_img;

    /**
     * Read from the "orderId" extra and forwarded unchanged to OrderInfoActivity.
     */
    private String orderId;

    private AdBannerListModel adBannerListModel;

    private String userToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        StatusBarUtil.setColor(PaySuccessActivity.this, getResources().getColor(R.color.colorPrimary),0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改，当状态栏颜色改为白色时
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences userInfo = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // Empty string when no token is stored; it is the only entry in the banner request map.
        userToken = userInfo.getString(ConstantUtil.SPS_TOKEN,"");

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        adBannerListModel = new AdBannerListModelImpl();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.paysuccess_iv_back);
        tv_home = (TextView) findViewById(R.id.paysuccess_tv_home);
        tv_order = (TextView) findViewById(R.id.paysuccess_tv_order);
        iv_img = (ImageView) findViewById(R.id.paysuccess_iv_img);

        // The banner is requested only when online. Offline, a toast appears and iv_img keeps
        // whatever the layout gives it.
        if (UIUtils.isNetworkAvailable()){
            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            adBannerListModel.getAdImage(map,this);
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

        iv_back.setOnClickListener(this);
        tv_home.setOnClickListener(this);
        tv_order.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always leads to TabMainActivity. False is returned for every key and
        // super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            toBackOrderList();
        }
        return false;
    }

    /**
     * 返回主界面
     */
    private void toBackOrderList(){
        // Starts TabMainActivity before finishing, so leaving this screen never drops the user
        // back into the payment page.
        startActivity(new Intent(PaySuccessActivity.this,TabMainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paysuccess_iv_back:
                toBackOrderList();
                break;
            case R.id.paysuccess_tv_home:
                // Posts an EventItem tagged "tabmain_home" on the default bus before starting
                // TabMainActivity, and only while online.
                if (UIUtils.isNetworkAvailable()){
                    EventItem item = new EventItem("tabmain_home");
                    EventBus.getDefault().post(item);
                    startActivity(new Intent(PaySuccessActivity.this,TabMainActivity.class));
                    finish();
                }else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.paysuccess_tv_order:

                // This activity is not finished here, so backing out of the order details returns
                // to this screen.
                if (UIUtils.isNetworkAvailable()){
                    Intent intent = new Intent(PaySuccessActivity.this,OrderInfoActivity.class);
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);
                }else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdBannerSuccess(String imgUrl) {
        // Network is checked again when the response arrives; if the device has gone offline, the
        // image is left unset.
        if (UIUtils.isNetworkAvailable()){
            UIUtils.setNetImgCicrleBead(PaySuccessActivity.this,imgUrl,iv_img,false);
        }
    }

    @Override
    public void onAdBannerTokenError() {
        // Goes to login and closes when online; offline, it only shows a toast and the screen
        // remains.
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(PaySuccessActivity.this, LoginActivity.class));
            finish();
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
