/*
 * Shows the user's invoices in a paged list with pull-to-refresh, pull-to-load-more and a link to
 * adding an invoice. initData sends the stored token and a page number to the invoice model and
 * passes this activity as the listener for the reply. isRefresh and isLoadMore record which
 * gesture started the pending request. The success callback reads them to decide whether to clear
 * or append, then resets them. Every onResume, including the first one after onCreate, discards
 * the list and reloads page 1, so returning from the add screen shows fresh data.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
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
import com.talvotia.mtx.adapter.InvoiceListAdapter;
import com.talvotia.mtx.domain.InvoiceListItem;
import com.talvotia.mtx.listener.InvoiceListListener;
import com.talvotia.mtx.model.InvoiceListModel;
import com.talvotia.mtx.model.impl.InvoiceListModelImpl;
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

public class InvoiceListActivity extends BaseActivity implements View.OnClickListener,InvoiceListListener {

    private ImageView iv_back;
    private TextView tv_add;

    private RecyclerView rv_lists;
    private TextView tv_none;
    private LinearLayout ll_loading;
    private RefreshLayout refreshLayout;
    /**
     * Read once in onCreate from private preferences. It is an empty string when no token is
     * stored and is sent unchanged as the userToken parameter.
     */
    private String userToken;
    private List<InvoiceListItem> list_invoices;
    private InvoiceListAdapter invoiceListAdapter;
    private InvoiceListModel invoiceListModel;
    /**
     * Page number sent with each request, starting at 1. initData moves it before sending; the
     * callbacks then set it to the page the response reports, or step it back after a failed
     * load-more.
     */
    private int currentPage = 1;
    /**
     * Sent as perPage, and also the threshold for deciding whether another page may follow.
     */
    private final int PAGECOUNT = 20;
    /**
     * Set by the refresh and load-more gestures and cleared once the matching indicator is
     * finished. They tell initData how to move currentPage and tell the success callback whether
     * to replace or append.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        invoiceListModel = new InvoiceListModelImpl();
        // The callbacks change this list in place and then call notifyDataSetChanged on the
        // adapter built from it in initView.
        list_invoices = new ArrayList<>();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and notifying before the reload keeps old rows off screen while the request is
        // pending. Resetting both flags makes the next response count as a first load, which
        // appends both returned lists.
        list_invoices.clear();
        invoiceListAdapter.notifyDataSetChanged();
        currentPage = 1;
        isRefresh = false;
        isLoadMore = false;
        initData();
    }

    private void initView(){
        iv_back = findViewById(R.id.invoicelist_iv_back);
        tv_add = findViewById(R.id.invoicelist_tv_add);
        tv_none = findViewById(R.id.invoicelist_tv_none);
        refreshLayout = findViewById(R.id.invoicelist_srl_lists);
        rv_lists = findViewById(R.id.invoicelist_rv_lists);
        ll_loading = findViewById(R.id.invoicelist_ll_loading);

        // Only onInvoiceListSuccess hides this loading view again.
        ll_loading.setVisibility(View.VISIBLE);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setBackgroundColor(Color.rgb(245, 245, 245));
        header.setAccentColor(Color.rgb(255, 200, 11));//ffc80b
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setBackgroundColor(Color.rgb(245, 245, 245));
        footer.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
        // The footer starts almost zero-height, so load-more cannot be pulled before a full page
        // has arrived; onInvoiceListSuccess raises it.
        refreshLayout.setFooterHeight(0.1f);
        invoiceListAdapter = new InvoiceListAdapter(this,list_invoices);

        rv_lists.setLayoutManager(new LinearLayoutManager(this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(invoiceListAdapter);
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    private void initData(){
        if (UIUtils.isNetworkAvailable()) {
            // Example: while on page 3, a refresh sends page 1 and a load-more sends page 4. With
            // neither flag set, the current value is sent as is.
            if (isRefresh) {
                currentPage = 1;
            }
            if (isLoadMore) {
                currentPage++;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("page", "" + currentPage);
            map.put("perPage", "" + PAGECOUNT);
            invoiceListModel.getInvoiceList(map, InvoiceListActivity.this);
        }else{
            // Offline, no request is made, so any indicator a gesture started is closed here and
            // its flag cleared. The loading view is left as it is.
            if (isRefresh){
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore){
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }

            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.invoicelist_iv_back:
                onBackPressed();
                break;
            case R.id.invoicelist_tv_add:
                // The add screen is opened only when a network is available.
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(InvoiceListActivity.this, AddInvoiceActivity.class));
                }else{
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onInvoiceListSuccess(List<InvoiceListItem> invoicelist, List<InvoiceListItem> morelist, int page) {
        // A null list from the model is treated as a failed fetch and handled by the else branch.
        if (invoicelist != null && morelist != null) {
            if (isRefresh) {
                list_invoices.clear();
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            // A load-more response appends only morelist. A first load or a refresh appends
            // invoicelist and then morelist, and after a refresh the list was just cleared, so it
            // holds only the new data.
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            } else {
                for (InvoiceListItem item : invoicelist) {
                    list_invoices.add(item);
                }
            }
            // The page reported by the response replaces the local counter, so the next load-more
            // asks for the page after it.
            currentPage = page;
            for (InvoiceListItem str : morelist) {
                list_invoices.add(str);
            }
            // This compares the size of the last page, as the invoice picker does. For example, a
            // page of 12 keeps the footer hidden, while a full page of 20 gives it 60 of height so
            // load-more can be pulled.
            if (morelist.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        } else {
            if (isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore) {
                isLoadMore = false;
                // This undoes the increment made in initData, so pulling load-more again requests
                // the same page.
                currentPage--;
                refreshLayout.finishLoadmore();
            }
        }


        // Runs after both success and failure. It hides the first-load view and shows either the
        // list or the empty text, depending on the current list size.
        ll_loading.setVisibility(View.GONE);
        if (list_invoices.size() > 0) {
            tv_none.setVisibility(View.GONE);
            rv_lists.setVisibility(View.VISIBLE);
        } else {
            tv_none.setVisibility(View.VISIBLE);
            rv_lists.setVisibility(View.GONE);
        }

        invoiceListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onInvoiceListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(InvoiceListActivity.this, LoginActivity.class));
            finish();
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
