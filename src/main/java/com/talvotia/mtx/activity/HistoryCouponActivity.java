/*
 * Shows the user's past coupons in a pull-to-refresh list, with a picture and text shown when
 * there are none. onCreate styles the status bar, registers the activity with the application and
 * reads the saved login token. It creates the coupon list before initView, because the adapter
 * built there wraps that same list object. initView binds the views, sets up the refresh header
 * and footer, attaches the adapter and runs initData once. Each pull-down sets isRefresh and runs
 * initData again, which rebuilds the list, toggles the empty view and ends the refresh animation.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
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
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryCouponActivity extends BaseActivity implements View.OnClickListener{
    private int currentPage = 1;
    private final int PAGECOUNT = 100;//PAGECOUNT最多可以请求的数据数量
    private ImageView iv_back,iv_none;//返回键，还没优惠券时显示图片
    private TextView tv_none;//还没优惠券时显示文字
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;//列表
    private MyCouponListAdapter myCouponListAdapter;
    private LinearLayout ll_loading;
    private String userToken;//登录标识
    private List<CouponItem> list_coupons;
    /**
     * Set only by the refresh listener so initData knows to close the pull-down animation;
     * initData clears it again, so the first load never calls finishRefresh.
     */
    private boolean isRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_coupon);
        StatusBarUtil.setColor(HistoryCouponActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        // The light status bar flag exists only from API 23; older devices get just the color set
        // by StatusBarUtil.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // Empty string when no token has been saved.
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        // Must exist before initView, because the adapter keeps this list and shows later changes
        // through notifyDataSetChanged.
        list_coupons=new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_back=(ImageView)findViewById(R.id.historycoupon_iv_back);
        iv_none=(ImageView)findViewById(R.id.historycoupon_iv_none);
        tv_none=(TextView)findViewById(R.id.historycoupon_tv_none);
        refreshLayout=(RefreshLayout)findViewById(R.id.historycoupon_srl_lists);
        rv_lists=(RecyclerView)findViewById(R.id.historycoupon_rv_lists);
        ll_loading=(LinearLayout)findViewById(R.id.historycoupon_ll_loading);

        // The loading panel stays visible until initData hides it.
        ll_loading.setVisibility(View.VISIBLE);
        tv_none.setText("您没有历史优惠券哦~");
        UIUtils.setNetImg(HistoryCouponActivity.this,R.drawable.img_coupon_none,iv_none,R.drawable.img_coupon_none,R.drawable.img_coupon_none,false,false);

        //配置下拉刷新
        ClassicsHeader header = new ClassicsHeader(HistoryCouponActivity.this);
        header.setBackgroundColor(Color.rgb(242,242,242));
        header.setAccentColor(Color.rgb(255,200,11));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(HistoryCouponActivity.this);
        footer.setBackgroundColor(Color.rgb(242,242,242));//设置背景颜色
        footer.setAccentColor(Color.rgb(255,200,11));//设置字体颜色
        refreshLayout.setRefreshFooter(footer);
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh=true;
                initData();
            }
        });
        refreshLayout.setFooterHeight(0.1f);//设置footer高度为0.1
        myCouponListAdapter = new MyCouponListAdapter(this, list_coupons,true);
        rv_lists.setLayoutManager(new LinearLayoutManager(this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(myCouponListAdapter);
        // The first load runs after the adapter is attached, since initData notifies that adapter.
        initData();
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        ll_loading.setVisibility(View.GONE);
        // Cleared in place rather than replaced, so the adapter still holds the same list.
        list_coupons.clear();
        // TODO: 获取数据处理

        if (list_coupons.size() > 0) {
            iv_none.setVisibility(View.GONE);
            tv_none.setVisibility(View.GONE);
        } else {
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.VISIBLE);
        }
        // Only a pull-down starts the header animation, so only then is it finished here.
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }

        // Redraws the rows from the current contents of list_coupons.
        myCouponListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The back icon acts like the system back key; other ids are ignored.
            case R.id.historycoupon_iv_back:
                onBackPressed();
                break;
            default:
                break;

        }
    }
}
