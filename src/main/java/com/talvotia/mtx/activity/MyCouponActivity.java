/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. The token stored in shared
 * preferences is sent through CouponListModel. The model answers asynchronously on
 * onCouponListSuccess with the full list, or on onCouponListTokenError. The isRefresh flag ties a
 * pull gesture to its reply, so the refresh animation is stopped only when a pull started the
 * request. Data is requested once at creation when the network is up, and again on each pull.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.MyCouponListAdapter;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.listener.CouponListListener;
import com.talvotia.mtx.model.CouponListModel;
import com.talvotia.mtx.model.impl.CouponListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 */

public class MyCouponActivity extends BaseActivity implements View.OnClickListener,CouponListListener{
    private ImageView iv_back;
    private ImageView iv_none;
    private TextView tv_none;
    //下拉刷新
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;

    //跑马灯+
    private LinearLayout ll_loading;

    private MyCouponListAdapter myCouponListAdapter;
    private List<CouponItem> list_coupons;

    private CouponListModel couponListModel;
    /**
     * Read once in onCreate. If no token is stored it is an empty string and is sent as it is.
     */
    private String userToken;
    //是否需要刷新
    private boolean isRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        //状态栏
        StatusBarUtil.setColor(MyCouponActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //注册activity至堆栈，以便全部关闭
        UILApplication.getInstance().addActivity(this);
        SharedPreferences preferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // The token is read only here, so a token saved later, for example after the login screen
        // opened from onCouponListTokenError, is not seen by this instance.
        userToken = preferences.getString(ConstantUtil.SPS_TOKEN, "");

        couponListModel = new CouponListModelImpl(  );
        list_coupons = new ArrayList<>();
        // list_coupons must exist before initView builds the adapter on it.
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById( R.id.mycoupon_iv_back );
        iv_none = (ImageView) findViewById( R.id.mycoupon_iv_none );
        tv_none = (TextView) findViewById( R.id.mycoupon_tv_none );

        refreshLayout = (RefreshLayout) findViewById( R.id.mycoupon_srl_lists );
        rv_lists = (RecyclerView) findViewById( R.id.mycoupon_rv_lists );

        //跑马灯+
        ll_loading = (LinearLayout) findViewById( R.id.mycoupon_ll_loading );
        // The loading indicator stays visible until a non-null coupon list arrives, a token error
        // is reported or the screen opens offline.
        ll_loading.setVisibility( View.VISIBLE );


        // The empty-state text and image are set once here; onCouponListSuccess afterwards only
        // toggles their visibility.
        tv_none.setText("您当前没有优惠券哦~");
        UIUtils.setNetImg(MyCouponActivity.this,R.drawable.img_coupon_none,iv_none,R.drawable.img_coupon_none,R.drawable.img_coupon_none,false,false);

        //下拉刷新
        ClassicsHeader classicsHeader = new ClassicsHeader(MyCouponActivity.this);
        classicsHeader.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsHeader.setAccentColor(Color.rgb(0XFF, 0XC8, 0X0B));
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(MyCouponActivity.this);
        classicsFooter.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsFooter.setAccentColor(Color.rgb(0XFF, 0XC8, 0X0B));
        refreshLayout.setRefreshFooter(classicsFooter);
        //设置SRL监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks the request as pull-started so that its reply ends the refresh animation.
                isRefresh=true;
                initData();
            }
        });
        // The footer is collapsed to a near-zero height, and this screen registers no load-more
        // listener.
        refreshLayout.setFooterHeight(0.1f);

        //我的优惠券列表
        myCouponListAdapter = new MyCouponListAdapter(MyCouponActivity.this,list_coupons,false);
        rv_lists.setLayoutManager(new LinearLayoutManager(MyCouponActivity.this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(myCouponListAdapter);


        //网络监测
        if (UIUtils.isNetworkAvailable()){
            //请求数据
            initData();
        }else {
            // When offline at start, no request is sent. The loading view is hidden so it does not
            // stay up, and a later pull still calls initData.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            ll_loading.setVisibility(View.GONE);
        }
        //设置监听器
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        Map<String,String> map = new HashMap<>();
        map.put("userToken",userToken);

        // The model replies through this activity's CouponListListener methods, not through a
        // return value.
        couponListModel.getCouponList( map ,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mycoupon_iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCouponListSuccess(List<CouponItem> list_coupons) {
        // A null list is skipped as a whole: the loading view, empty state, isRefresh flag and
        // adapter all stay as they were.
        if (list_coupons!=null){
            ll_loading.setVisibility(View.GONE);

            // The contents are replaced but the list object is kept, because the adapter holds
            // this same instance.
            this.list_coupons.clear();
            for (CouponItem item:list_coupons){
                this.list_coupons.add(item);
            }
            // An empty reply shows the empty-state views, and any coupons hide them.
            if (this.list_coupons.size()>0){
                iv_none.setVisibility(View.GONE);
                tv_none.setVisibility(View.GONE);
            }else {
                iv_none.setVisibility(View.VISIBLE);
                tv_none.setVisibility(View.VISIBLE);
            }

            // Only a pull-started request ends the animation; the first load leaves the refresh
            // layout alone.
            if (isRefresh){
                //结束刷新动画
                isRefresh=false;

                refreshLayout.finishRefresh();
            }
            myCouponListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCouponListTokenError() {
        // A token error also ends loading and any pull animation, because no success reply will
        // follow it.
        ll_loading.setVisibility(View.GONE);
        if (isRefresh){
            //结束刷新动画
            isRefresh=false;
            refreshLayout.finishRefresh();
        }
        // With the network up, a token error opens the login screen; when offline, it only shows
        // the no-network toast.
        if (UIUtils.isNetworkAvailable()) {
            startActivity( new Intent( this, LoginActivity.class) );
        } else {
            UIUtils.showToast( ConstantUtil.NET_NOT_CONNECTED );
        }
    }
}
