/*
 * Shows a paged list of orders of type "1" in a pull-to-refresh RecyclerView, fetched through
 * OrderListModel with the token saved in SharedPreferences. onResume and the EventBus message
 * "orderfragment_pay" clear the held rows, return to page 1 and call initData, which builds the
 * request. The model answers through onOrderListSuccess or onOrderListTokenError, and each of
 * these hides the loading view and ends any running pull animation. The flags isRefresh and
 * isLoadMore are shared by the gesture listeners, initData and the callbacks. They decide whether
 * the next request restarts at page 1 or appends the following page.
 */
package com.talvotia.mtx.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.adapter.OrderListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.OrderListItem;
import com.talvotia.mtx.listener.OrderListListener;
import com.talvotia.mtx.model.OrderListModel;
import com.talvotia.mtx.model.impl.OrderListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表（type 1）
 */
public class PayOrderFragment extends BaseFragment implements OrderListListener {

    /**
     * Sends the order-list request; its results come back through this fragment's
     * OrderListListener methods.
     */
    private OrderListModel orderListModel;

    /**
     * One-based page number sent as "page". It is reset to 1 on resume, on the matching event and
     * on refresh, and raised by one on load-more. It is then overwritten with the page the model
     * reports in onOrderListSuccess.
     */
    private int currentPage = 1;
    /**
     * Sent as "perPage" and also used as the full-page size: a returned page shorter than this is
     * treated as the last one.
     */
    private final int PAGECOUNT = 20;

    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private ImageView iv_none;
    private TextView tv_none;

    /**
     * Rows gathered across pages and given to the adapter. They are appended on each success and
     * cleared on resume, on the matching event, and when a refresh result arrives.
     */
    private List<OrderListItem> list_orders;
    private OrderListAdapter orderListAdapter;

    /**
     * Read again on every onResume, so a token saved while another screen was open is used when
     * the fragment returns; a blank value skips the request.
     */
    private String userToken;

    private LinearLayout ll_loading;

    /**
     * Set by the pull gestures and cleared on whichever path finishes the load, right where
     * finishRefresh or finishLoadmore is called.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;


    /**
     * 初始化UI
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fragment_ordermanager);
        orderListModel = new OrderListModelImpl();
        // Must exist before initView gives it to the adapter, and before onResume clears it.
        list_orders = new ArrayList<>();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps repeated onStart calls from registering twice, which EventBus reports as
        // an error.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem event) {
        // Only this exact message triggers a reload; the reset mirrors onResume but keeps the
        // token already read.
        if(event.getMsg().equals("orderfragment_pay")) {
            list_orders.clear();
            currentPage = 1;
            isRefresh = false;
            isLoadMore = false;
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences userinfo = getContext().getSharedPreferences(ConstantUtil.SPS_NAME,getContext().MODE_PRIVATE);
        userToken = userinfo.getString(ConstantUtil.SPS_TOKEN,"");
        // Both flags are cleared before initData, so it requests page 1 without touching any pull
        // animation; the held rows are dropped first, so the list is rebuilt from page 1.
        list_orders.clear();
        currentPage = 1;
        isRefresh = false;
        isLoadMore = false;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        refreshLayout = (RefreshLayout)findViewById(R.id.fragment_ordermanager_srl_lists);
        rv_lists = (RecyclerView)findViewById(R.id.fragment_ordermanager_rv_lists);
        iv_none = (ImageView)findViewById(R.id.fragment_ordermanager_iv_none);
        tv_none = (TextView)findViewById(R.id.fragment_ordermanager_tv_none);
        ll_loading = (LinearLayout)findViewById(R.id.fragment_ordermanager_ll_loading);

        // Stays visible until a callback, or a failed network or token check in initData, hides
        // it.
        ll_loading.setVisibility(View.VISIBLE);

        // 设置刷新header样式
        final ClassicsHeader header = new ClassicsHeader(getContext());
        header.setBackgroundColor(Color.rgb(242,242,242));
        //设置 Header 主题颜色
        header.setAccentColor(Color.rgb(255,200,11));
        //设置 Header
        refreshLayout.setRefreshHeader(header);

        // 设置加载更多尾部
        final ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setBackgroundColor(Color.rgb(242,242,242));
        //设置 Footer 主题颜色
        footer.setAccentColor(Color.rgb(255,200,11));
        //设置 Footer
        refreshLayout.setRefreshFooter(footer);

        // 刷新和加载更多完成后在 onOrderListSuccess 或 initData 中结束状态
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Sends initData back to page 1; the held rows are cleared only when the result
                // arrives, so they stay on screen during the refresh.
                isRefresh = true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // initData raises the page before it checks the token, so with a blank token the
                // raised value stays until the next reset.
                isLoadMore = true;
                initData();
            }
        });
        // A near-zero height keeps load-more out of sight until a full page arrives and
        // onOrderListSuccess sets it to 60.
        refreshLayout.setFooterHeight(0.1f);

        orderListAdapter = new OrderListAdapter(getContext());
        // The adapter is given the same list object this fragment fills; the cast holds because
        // init creates it as an ArrayList.
        orderListAdapter.addItems((ArrayList<OrderListItem>) list_orders);
        rv_lists.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(orderListAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The list is shown and the page adjusted only when the network check passes; otherwise no
        // request is made and the empty-state view is shown.
        if (UIUtils.isNetworkAvailable()) {
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
            // 为true时，重置page重新加载
            if(isRefresh) {
                currentPage = 1;
            }
            //为true时，page累加加载下一页
            if(isLoadMore) {
                // For example, after page 3 has loaded, a load-more asks for page 4, while a
                // refresh asks for page 1.
                currentPage++;
            }
            // With a blank token no request is made and no callback arrives, so the loading view
            // and any running pull animation are ended here.
            if(StringUtils.isNotBlank(userToken)) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userToken", userToken);
                paramsMap.put("page",""+currentPage);
                paramsMap.put("perPage",""+PAGECOUNT);
                // Type "1" selects the orders listed here; RefundOrderFragment sends "2" with
                // otherwise the same parameters.
                paramsMap.put("type","1");
                // Passing this fragment as listener routes the answer to onOrderListSuccess or
                // onOrderListTokenError.
                orderListModel.getOrderList(paramsMap,this);
            } else {
                ll_loading.setVisibility(View.GONE);
                if(isRefresh) {
                    isRefresh = false;
                    refreshLayout.finishRefresh();
                }
                if(isLoadMore) {
                    isLoadMore = false;
                    refreshLayout.finishLoadmore();
                }
            }
        } else {
            // No callback will follow, so the loading view and any pull animation are ended here
            // before the empty-state text and image are shown.
            ll_loading.setVisibility(View.GONE);
            // 判断是否为刷新状态，是则刷新结束
            if(isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            // 判断是否为加载状态，是则加载结束
            if(isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }

            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("\u7f51\u7edc\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet,   /* resId */
                    false, false/* cache */);
        }
    }

    @Override
    public void onOrderListSuccess(List<OrderListItem> list,int currentPage) {
        ll_loading.setVisibility(View.GONE);
        // 判断是否为刷新状态，是则刷新结束
        if(isRefresh) {
            // Clearing here rather than when the refresh starts swaps the old rows for page 1 only
            // once new data exists.
            list_orders.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        // 判断是否为加载状态，是则加载结束
        if(isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // 更新的页数
        this.currentPage = currentPage;
        // 判断加载更多状态
        if(list != null) {
            // A null page adds nothing and leaves the footer height as it was.
            for(OrderListItem orderListItem : list) {
                list_orders.add(orderListItem);
            }
            // The size of the last page is compared, not the whole held list. For example, a page
            // of 12 keeps the footer hidden, while a full page of 20 sets it to 60.
            if (list.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        }
        // Based on all held rows rather than the last page, so an empty later page still shows the
        // earlier rows.
        if(list_orders.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        } else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("\u670b\u53cb\uff0c\u4f60\u8fd8\u6ca1\u6709\u8ba2\u5355\u54e6~");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none,   /* resId */
                    false, false/* cache */);
        }
        // The adapter is given the whole held list after each success, followed by a full redraw
        // rather than item-level change notices.
        orderListAdapter.addItems((ArrayList<OrderListItem>) list_orders);
        orderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOrderListTokenError() {
        ll_loading.setVisibility(View.GONE);
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // With a network present the login screen opens; without one only a toast is shown, and
        // the token read on resume is kept.
        if(UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
