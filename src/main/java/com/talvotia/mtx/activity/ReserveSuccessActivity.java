/*
 * Shows a confirmation screen after a reservation, loads an advertisement image into it, and links
 * to the order details and, when the order includes dishes, to its dish list. onCreate reads the
 * order id, shop id and two flags from the launching Intent. initView then requests the banner
 * through AdBannerListModelImpl, which answers through this class's AdBannerListListener
 * callbacks. The isMap flag decides whether leaving opens TabMainActivity or just goes back to the
 * previous screen.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.listener.AdBannerListListener;
import com.talvotia.mtx.model.AdBannerListModel;
import com.talvotia.mtx.model.impl.AdBannerListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReserveSuccessActivity extends BaseActivity implements View.OnClickListener,AdBannerListListener {

    private ImageView iv_back;
    private ImageView iv_img;
    private TextView tv_order;
    private TextView tv_dish;
    private String orderId;
    private String userToken;
    private String shopId;
    private AdBannerListModel adBannerListModel;
    /**
     * Defaults to true when the extra is absent, so leaving then opens the main tab screen.
     */
    private boolean isMap;
    /**
     * Kept as a string: only the exact text "true" shows the dish link.
     */
    private String isMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_success);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorPrimary),0);;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);

        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN,"");
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        shopId = intent.getStringExtra("shopid");
        isMap = intent.getBooleanExtra("isMap",true);
        isMenu = intent.getStringExtra("ismenu");
        adBannerListModel = new AdBannerListModelImpl();
        initView();
    }

    private void initView() {
        iv_back = (ImageView)findViewById(R.id.reservesuccess_iv_back);
        iv_img = (ImageView)findViewById(R.id.reservesuccess_iv_img);
        tv_order = (TextView)findViewById(R.id.reservesuccess_tv_order);
        tv_dish = (TextView)findViewById(R.id.reservesuccess_tv_dish);
        // isNotBlank rules out null before equals is called, so a missing extra hides the link.
        if(StringUtils.isNotBlank(isMenu)&&isMenu.equals("true")){
            tv_dish.setVisibility(View.VISIBLE);
        }else{
            tv_dish.setVisibility(View.GONE);
        }

        // The banner is requested only when the network is available, with the stored token under
        // "userToken". The result arrives in onAdBannerSuccess or onAdBannerTokenError.
        if (UIUtils.isNetworkAvailable()) {
            Map<String,String> postMap = new HashMap<>();
            postMap.put("userToken", userToken);
            adBannerListModel.getAdImage(postMap,this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
        iv_back.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_dish.setOnClickListener(this);
    }

    /**
     * Handles the back key the same way as the back icon, and returns false for every key,
     * including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isMap){
                toTabmain();
            }else{
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Opens the main tab screen and finishes this one so that it is not left on the back stack.
     */
    private void toTabmain(){
        startActivity(new Intent(this, TabMainActivity.class));
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reservesuccess_iv_back://返回
                if(isMap){
                    toTabmain();
                }else{
                    onBackPressed();
                }
                break;
            case R.id.reservesuccess_tv_order://订单详情
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(ReserveSuccessActivity.this,OrderInfoActivity.class);
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);;
                }
                break;
            case R.id.reservesuccess_tv_dish://点餐详情
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(ReserveSuccessActivity.this, DishListActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("shopId", shopId);
                    // The dish list is always opened with billId "0" from this screen.
                    intent.putExtra("billId", "0");
                    startActivity(intent);
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);;
                }
                break;
        }
    }

    @Override
    public void onAdBannerSuccess(String url) {
        // The network is checked again before the image is loaded, because the callback can arrive
        // after the connection has dropped.
        if (UIUtils.isNetworkAvailable()) {
            UIUtils.setNetImgCicrleBead(this, url, iv_img, false);
        }
    }

    @Override
    public void onAdBannerTokenError() {
        // A token error sends the user to login and closes this screen. Without a network
        // connection it only shows a message and the screen stays open.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
