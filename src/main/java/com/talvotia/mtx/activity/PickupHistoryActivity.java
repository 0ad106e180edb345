/*
 * Lists the user's history records from IncomeHistoryListModel in a RecyclerView with
 * pull-to-refresh and load-more paging. initView wires the refresh layout and adapter, then
 * triggers the first fetch. Refresh and load-more set flags that initData reads to choose the page
 * number, reset to 1 or advanced by one, before requesting PAGECOUNT items.
 * onIncomenHistoryListSuccess clears the shared list on refresh, appends the page, adopts the page
 * number reported back, and switches between the list and an empty-state view. The success,
 * token-error and offline paths each clear the flags and end the matching refresh or load-more
 * animation.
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
import com.talvotia.mtx.adapter.PickupHistoryListAdapter;
import com.talvotia.mtx.domain.IncomeHistoryItem;
import com.talvotia.mtx.listener.IncomenHistoryListListener;
import com.talvotia.mtx.model.IncomeHistoryListModel;
import com.talvotia.mtx.model.impl.IncomeHistoryListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupHistoryActivity extends BaseActivity implements View.OnClickListener,IncomenHistoryListListener {
    private ImageView iv_back;
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private ImageView iv_none;
    private TextView tv_none;
    private LinearLayout ll_loading;

    private String userToken;
    private IncomeHistoryListModel incomeHistoryListModel;
    private PickupHistoryListAdapter pickupHistoryListAdapter;
    /**
     * The list handed to the adapter in initView. The success callback mutates it in place and
     * then calls notifyDataSetChanged.
     */
    private List<IncomeHistoryItem> list_historys;

    /**
     * One-based page number sent as "page". It is overwritten by the page number each successful
     * response reports.
     */
    private int currentPage = 1;
    /**
     * Page size sent as "perPage". A returned page shorter than this collapses the load-more
     * footer.
     */
    private final int PAGECOUNT = 20;
    /**
     * Set by the refresh listener and cleared when the request ends. While set, initData resets
     * the page to 1 and the success callback clears the list.
     */
    private boolean isRefresh = false;
    /**
     * Set by the load-more listener and cleared when the request ends. While set, initData
     * advances the page by one.
     */
    private boolean isLoadMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_history);

        StatusBarUtil.setColor(PickupHistoryActivity.this, getResources().getColor(R.color.colorPrimary),0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改，当状态栏颜色改为白色时
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences userInfo = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = userInfo.getString(ConstantUtil.SPS_TOKEN,"");
        incomeHistoryListModel = new IncomeHistoryListModelImpl();
        list_historys  = new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.pickuphistory_iv_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.pickuphistory_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.pickuphistory_rv_lists);
        iv_none = (ImageView) findViewById(R.id.pickuphistory_iv_none);
        tv_none = (TextView) findViewById(R.id.pickuphistory_tv_none);
        ll_loading = (LinearLayout) findViewById(R.id.pickuphistory_ll_loading);

        // The loading view stays visible until the first callback or the offline branch hides it.
        ll_loading.setVisibility(View.VISIBLE);

        ClassicsHeader classicsHeader = new ClassicsHeader(PickupHistoryActivity.this);
        classicsHeader.setBackgroundColor(Color.rgb(242,242,242));
        classicsHeader.setAccentColor(Color.rgb(255,200,11));
        refreshLayout.setRefreshHeader(classicsHeader);

        ClassicsFooter classicsFooter = new ClassicsFooter(PickupHistoryActivity.this);
        classicsFooter.setBackgroundColor(Color.rgb(242,242,242));
        classicsFooter.setAccentColor(Color.rgb(255,200,11));
        refreshLayout.setRefreshFooter(classicsFooter);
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
        // Starts the footer almost hidden; it is only raised to 60f after a full page arrives.
        refreshLayout.setFooterHeight(0.1f);

        pickupHistoryListAdapter = new PickupHistoryListAdapter(PickupHistoryActivity.this,list_historys);
        rv_lists.setLayoutManager(new LinearLayoutManager(PickupHistoryActivity.this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(pickupHistoryListAdapter);

        // First fetch runs with both flags false, so page 1 is requested unchanged.
        initData();
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        if (UIUtils.isNetworkAvailable()){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
            // Example: after pages 1 and 2 have loaded, currentPage is 2. A load-more then
            // requests page 3, while a refresh requests page 1.
            if(isRefresh){
                currentPage = 1;
            }

            if (isLoadMore){
                currentPage = currentPage+1;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("page",currentPage+"");
            map.put("perPage",PAGECOUNT+"");
            incomeHistoryListModel.getHistoryList(map,this);
        }else {
            // Offline: the spinner is hidden, any running animation is ended and its flag cleared,
            // and the no-network empty state replaces the list. No request is made and currentPage
            // is unchanged.
            ll_loading.setVisibility(View.GONE);
            if (isRefresh){
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore){
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("网络繁忙，请稍后再试");
            UIUtils.setNetImg(PickupHistoryActivity.this,R.drawable.img_orderlist_nonet,iv_none,R.drawable.img_orderlist_nonet,R.drawable.img_orderlist_nonet,false,false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pickuphistory_iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onIncomenHistoryListSuccess(List<IncomeHistoryItem> list, int currentPage) {
        ll_loading.setVisibility(View.GONE);
        if (isRefresh){
            // Clearing happens only on refresh, so a load-more appends the new page after the rows
            // already shown.
            list_historys.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore){
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }

        // Adopting the reported page means the next load-more advances from the server's page
        // number, not the requested one.
        this.currentPage = currentPage;
        if (list!= null){
            for (IncomeHistoryItem item :list){
                list_historys.add(item);
            }
            // Example: 20 items returned, equal to PAGECOUNT, raise the footer to 60f so more can
            // be loaded; 13 items shrink it to 0.1f. A null list leaves the footer and rows
            // untouched.
            if (list.size()<PAGECOUNT){
                refreshLayout.setFooterHeight(0.1f);
            }else {
                refreshLayout.setFooterHeight(60f);
            }
        }
        // Visibility depends on the accumulated list, not this page alone, so an empty load-more
        // page keeps earlier rows on screen.
        if (list_historys.size() > 0){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        }else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("朋友，你还没有提现哦~");
            UIUtils.setNetImg(PickupHistoryActivity.this,R.drawable.img_orderlist_none,iv_none,R.drawable.img_orderlist_none,R.drawable.img_orderlist_none,false,false);
        }
        pickupHistoryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIncomenHistoryListTokenError() {
        ll_loading.setVisibility(View.GONE);
        if (isRefresh){
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore){
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // Online, login is opened without finishing this activity, so returning from login lands
        // back here. Offline, only a toast is shown.
        if (UIUtils.isNetworkAvailable()){
            startActivity(new Intent(PickupHistoryActivity.this, LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
