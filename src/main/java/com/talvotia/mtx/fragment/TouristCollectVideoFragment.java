/*
 * Shows another user's collected videos in a three-column grid, with pull-to-refresh and load-more
 * paging of 60 items per page. The user comes from the "userID" argument and the token from shared
 * preferences. init builds the views, and each onResume empties the list and asks initData for
 * page 1. initData sends token, page, perPage and userID to the model with this fragment as
 * listener. Replies arrive in onCollectVideoListSuccess, which fills the grid or shows the empty
 * text, or in onCollectVideoListTokenError, which opens login. The isRefresh and isLoadMore flags
 * carry the gesture in progress from the listeners, through initData, to whichever callback ends
 * it.
 */
package com.talvotia.mtx.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.adapter.ShopVideoListAdapter;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.CollectVideoListListener;
import com.talvotia.mtx.model.CollectVideoListModel;
import com.talvotia.mtx.model.impl.CollectVideoListModelImpl;
import com.talvotia.mtx.recyutil.HeaderAndFooterRecyclerViewAdapter;
import com.talvotia.mtx.recyutil.HeaderSpanSizeLookup;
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

/**
 *
 * 功能说明:游客查看收藏视频列表
 *
 */
public class TouristCollectVideoFragment extends BaseFragment implements CollectVideoListListener{


    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private LinearLayout ll_loading;
    private ImageView iv_none;
    private TextView tv_none;

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private ShopVideoListAdapter shopVideoListAdapter;
    /**
     * The same list object is handed to ShopVideoListAdapter in initView, so rows added here
     * appear after notifyDataSetChanged.
     */
    private List<VideoItem> list_collects;
    /**
     * One-based page index: initData sets it to 1 on refresh and increments it on load-more, and
     * the success callback overwrites it with the page it reports.
     */
    private int currentPage = 1;
    /**
     * Sent as perPage and compared with each reply's size to decide whether the load-more footer
     * is shown.
     */
    private final int PAGECOUNT = 60;

    private CollectVideoListModel collectVideoListModel;

    /**
     * Set by the refresh and load-more listeners, and read by initData to choose the page. The
     * callbacks and the offline branch clear it after finishing the matching indicator, so a later
     * plain load neither clears the list nor skips a page.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    private String userToken;
    private String userID;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fragment_collect_shop);
        // Falls back to an empty string when no token is stored; onResume reads it again.
        userToken = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        collectVideoListModel = new CollectVideoListModelImpl();
        // The fragment must be created with an arguments Bundle, because getArguments() returns
        // null otherwise and this line would throw.
        userID = getArguments().getString("userID");
        // Must exist before initView, which builds the adapter from it.
        list_collects = new ArrayList<VideoItem>();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a token saved while the fragment was hidden is used for
        // the next request.
        userToken = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        // Empties the grid at once, so earlier rows are not shown while page 1 is fetched.
        list_collects.clear();
        shopVideoListAdapter.notifyDataSetChanged();
        currentPage = 1;
        // Resetting both flags makes the next initData a plain page-1 load that does not finish
        // any indicator.
        isRefresh = false;
        isLoadMore = false;
        initData();
    }

    /**
     * 初始化VIEW
     */
    private void initView() {

        // 关联控件
        refreshLayout = (RefreshLayout) findViewById(R.id.fragment_collectshop_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.fragment_collectshop_rv_lists);
        iv_none = (ImageView) findViewById(R.id.fragment_collectshop_iv_none);
        tv_none = (TextView) findViewById(R.id.fragment_collectshop_tv_none);
        ll_loading = (LinearLayout) findViewById(R.id.fragment_collectshop_ll_loading);
        // 默认隐藏加载界面
        ll_loading.setVisibility(View.GONE);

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
        // A height of 0.1 keeps the header and footer all but hidden. Only the footer is later
        // raised to 60, by the success callback; the header stays at 0.1.
        refreshLayout.setFooterHeight(0.1f);
        refreshLayout.setHeaderHeight(0.1f);
        shopVideoListAdapter = new ShopVideoListAdapter(getContext(), list_collects);
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        // The grid adapter is wrapped, and getAdapter() returns this wrapper, which is why the
        // cast for the span lookup holds.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(shopVideoListAdapter);
        rv_lists.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        // Three columns; the span lookup below is given the wrapper and this span count of 3.
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 3);
        ((GridLayoutManager) gridManager).setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rv_lists.getAdapter(), gridManager.getSpanCount()));
        rv_lists.setLayoutManager(gridManager);

    }

    /**
     * 初始化数据
     */
    private void initData() {

        // 判断网络是否连接
        boolean isNetConnected = UIUtils.isNetworkAvailable();
        // Online branch: the warning views are hidden before the request is sent.
        if (isNetConnected) {
            // 隐藏警告界面
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);

            // 判断是刷新还是加载更多
            if (isRefresh) {
                currentPage = 1;
            }
            // Load-more asks for the page after the last one loaded, for example page 2 after page
            // 1 was adopted from a reply.
            if (isLoadMore) {
                currentPage++;
            }
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userToken", userToken);
            paramsMap.put("page", currentPage + "");
            paramsMap.put("perPage", PAGECOUNT + "");
            paramsMap.put("userID", userID);
            // The reply comes back through one of the two callbacks below, which also end any
            // running indicator.
            collectVideoListModel.getCollectVideoList(paramsMap, this);
        } else {
            // 隐藏正在加载页面
            ll_loading.setVisibility(View.GONE);
            // Offline, no request is made, so the indicators are ended here and would otherwise
            // keep spinning.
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
            iv_none.setVisibility(View.GONE);
            tv_none.setText("网络繁忙，请稍后再试");
        }
    }

    @Override
    public void onCollectVideoListSuccess(List<VideoItem> list, int currentPage) {
        // 隐藏正在加载页面
        ll_loading.setVisibility(View.GONE);
        // On refresh the old rows are cleared only when the new page arrives, so they stay visible
        // while the request runs.
        if (isRefresh) {
            list_collects.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // The page reported by the reply becomes the base for the next load-more; for example,
        // page 2 here makes the next load-more request page 3.
        this.currentPage = currentPage;
        // A null list adds nothing and leaves the footer height as it was.
        if (list != null) {
            // 添加列表项
            for (VideoItem mycollcet : list) {
                list_collects.add(mycollcet);
            }
            // Compares this page's count. For example, a page of 45 keeps the footer at 0.1, while
            // a full page of 60 shows a 60-high footer for load-more.
            if (list.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        }

        // The empty text depends on the total gathered so far, not on this page, so an empty later
        // page keeps earlier rows visible.
        if (list_collects.size() > 0) {
            // 有效数据界面
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        } else {
            // 还没有收藏任何东西
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.GONE);
            tv_none.setText("暂无内容");
        }
        shopVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectVideoListTokenError() {
        // The indicators are ended before leaving for login or showing the toast.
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
        // A token error while online opens LoginActivity; offline, only a toast is shown.
        if (isNetConnected) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }

    }
}
