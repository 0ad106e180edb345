/*
 * Shows the signed-in user's orders of type "0" as a vertical list that pages 20 items at a time,
 * with pull-to-refresh and load-more. The token is read in onResume, and a request is sent only
 * when that token is not blank. Each resume, and each EventBus EventItem whose message is
 * "orderfragment_unpay", empties the list and requests page 1 through initData. Replies come to
 * onOrderListSuccess, which hands the whole accumulated list to the adapter, or to
 * onOrderListTokenError, which opens login. The isRefresh and isLoadMore flags pass the current
 * gesture from the listeners, through initData, to the callback that finishes it.
 */
package com.talvotia.mtx.fragment;

import android.content.Context;
import android.content.Intent;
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
 *
 * 功能说明:未支付订单
 *
 */
public class UnPayOrderFragment extends BaseFragment implements OrderListListener {

    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private LinearLayout ll_loading;
    private ImageView iv_none;
    private TextView tv_none;

    private OrderListAdapter orderListAdapter;
    /**
     * Holds every order loaded so far; the whole list is passed to the adapter's addItems after
     * each reply.
     */
    private List<OrderListItem> list_orders;
    /**
     * One-based; reset to 1 on refresh or reload, incremented on load-more, and overwritten by the
     * page a reply reports.
     */
    private int currentPage = 1;
    /**
     * Sent as perPage and compared with each reply's size to decide whether the load-more footer
     * is shown.
     */
    private final int PAGECOUNT = 20;

    private OrderListModel orderListModel;

    /**
     * The gesture listeners set these flags, and the callbacks, the offline branch and the
     * blank-token branch clear them after ending the matching indicator.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    /**
     * Set only in onResume; until a non-blank token is read, initData sends no request.
     */
    private String userToken;

    // 初始化

    @Override
    protected void init(Bundle savedInstanceState) {

        super.init(savedInstanceState);
        setContentView(R.layout.fragment_ordermanager);
        orderListModel = new OrderListModelImpl();
        list_orders = new ArrayList<OrderListItem>();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times for one instance, and EventBus rejects registering the
        // same subscriber twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 接收订单状态变化
     *
     * @param evenItem
     */

    @Subscribe
    public void onEventMainThread(EventItem evenItem) {
        // getMsg() must not return null here; only this exact message triggers a reload.
        if (evenItem.getMsg().equals("orderfragment_unpay")) {
            // Same reset as onResume, except that the token is not read again and the adapter is
            // not notified until a reply arrives.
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
        userToken = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        // The list is emptied before page 1 is requested, but the adapter is told only when the
        // reply comes.
        list_orders.clear();
        currentPage = 1;
        isRefresh = false;
        isLoadMore = false;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化VIEW
     */
    private void initView() {

        // 关联控件
        refreshLayout = (RefreshLayout) findViewById(R.id.fragment_ordermanager_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.fragment_ordermanager_rv_lists);
        iv_none = (ImageView) findViewById(R.id.fragment_ordermanager_iv_none);
        tv_none = (TextView) findViewById(R.id.fragment_ordermanager_tv_none);
        ll_loading = (LinearLayout) findViewById(R.id.fragment_ordermanager_ll_loading);
        // 默认显示加载界面
        ll_loading.setVisibility(View.VISIBLE);

        //=======================================刷新==========================================
        final ClassicsHeader classicsHeader = new ClassicsHeader(getContext());

        classicsHeader.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsHeader.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshHeader(classicsHeader);

        final ClassicsFooter classicsFooter = new ClassicsFooter(getContext());
        classicsFooter.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(classicsFooter);

        //=======================================刷新==========================================
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                initData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isLoadMore = true;
                initData();
            }
        });
        // Only the footer is shrunk here; no header height is set in this class.
        refreshLayout.setFooterHeight(0.1f);
        orderListAdapter = new OrderListAdapter(getContext());
        // The cast holds because init creates list_orders as an ArrayList before initView runs.
        orderListAdapter.addItems((ArrayList<OrderListItem>) list_orders);
        rv_lists.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(orderListAdapter);

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // 判断网络是否连接
        boolean isNetConnected = UIUtils.isNetworkAvailable();
        if (isNetConnected) {
            // 隐藏警告界面
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
            // 判断是刷新还是加载更多
            if (isRefresh) {
                // A refresh always asks for page 1.
                currentPage = 1;
            }
            if (isLoadMore) {
                // Load-more asks for the next page, for example page 2 after page 1.
                currentPage++;
            }
            // With a blank token no request is sent. The loading view and indicators are ended,
            // while the list stays visible and the empty text stays hidden.
            if (StringUtils.isNotBlank(userToken)) {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userToken", userToken);
                paramsMap.put("page", currentPage + "");
                paramsMap.put("perPage", PAGECOUNT + "");
                // The type value is fixed to "0" for every request from this fragment.
                paramsMap.put("type", "0");
                orderListModel.getOrderList(paramsMap, this);
            } else {
                ll_loading.setVisibility(View.GONE);
                if (isRefresh) {
                    isRefresh = false;
                    refreshLayout.finishRefresh();
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    refreshLayout.finishLoadmore();
                }
            }
        } else {

            // 隐藏正在加载页面
            ll_loading.setVisibility(View.GONE);
            if (isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }

            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            // The offline picture is passed for the image and for both fallback arguments.
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet, false, false);
            tv_none.setText("网络繁忙，请稍后再试");
        }

    }

    @Override
    public void onOrderListSuccess(List<OrderListItem> list, int currentPage) {
        // 隐藏正在加载页面
        ll_loading.setVisibility(View.GONE);
        // A refresh discards the old orders only when the new page has arrived.
        if (isRefresh) {
            list_orders.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // The next load-more counts from this page; a reply for page 2 makes it request page 3.
        this.currentPage = currentPage;
        // A null list adds nothing and leaves the footer height unchanged.
        if (list != null){ // 添加列表项
            for (OrderListItem orderitem : list) {
                list_orders.add(orderitem);
            }
            // Page size held against 20. For example, a page of 15 orders keeps the footer at 0.1;
            // a full page gives a 60-high footer so load-more can be pulled.
            if (list.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        }
        // The empty picture and text show only when no orders have been gathered at all.
        if (list_orders.size() > 0) {
            // 有效数据界面
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        } else {
            // 还没有任何订单
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("朋友，你还没有订单哦~");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none, false, false);
        }
        // The full accumulated list is passed on every reply, not just the new page, before the
        // redraw.
        orderListAdapter.addItems((ArrayList<OrderListItem>) list_orders);
        orderListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onOrderListTokenError() {

        // The loading view is hidden and the indicators are ended before deciding between login
        // and a toast.
        ll_loading.setVisibility(View.GONE);
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // 判断网络是否连接
        boolean isNetConnected = UIUtils.isNetworkAvailable();
        // Online, a token error opens LoginActivity; offline, a toast reports the lost connection.
        if (isNetConnected) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

    }


}
