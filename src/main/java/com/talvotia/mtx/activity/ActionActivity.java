/*
 * Shows the signed-in user's list of activities in a pull-to-refresh RecyclerView. The saved user
 * token is read once in onCreate and sent by initData to ActionListModel, which answers through
 * the two ActionListListener callbacks implemented here. list_actions is the one list shared with
 * ActionAdapter, so the callbacks change it in place and then notify the adapter. The isRefresh
 * flag ties a pull-down gesture to the next callback, which must clear it and close the refresh
 * header. With no network or no data, the list is hidden and a placeholder image and message are
 * shown instead.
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
import com.talvotia.mtx.adapter.ActionAdapter;
import com.talvotia.mtx.domain.ActionItem;
import com.talvotia.mtx.listener.ActionListListener;
import com.talvotia.mtx.model.ActionListModel;
import com.talvotia.mtx.model.impl.ActionListModelImpl;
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

public class ActionActivity extends BaseActivity implements View.OnClickListener, ActionListListener {

    private ImageView iv_back;
    private ImageView iv_none;
    private TextView tv_none;
    private RecyclerView rv_lists;
    private LinearLayout ll_loading;
    private RefreshLayout refreshLayout;
    private ActionAdapter actionAdapter;
    private ActionListModel actionListModel;

    /**
     * Token from shared preferences; it is the empty string when none is stored, and it is still
     * sent as-is with the request.
     */
    private String userToken;
    /**
     * Backing list owned by this activity and handed to ActionAdapter by reference; the callbacks
     * change this same instance so that notifyDataSetChanged shows the changes.
     */
    private List<ActionItem> list_actions;
    /**
     * True only between a pull-down gesture and the next callback. It tells onActionListSuccess to
     * replace the list rather than append to it, and it tells both callbacks to close the refresh
     * header.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // 沉浸式状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // 设置黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers this activity in the application-wide list held by UILApplication.
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sps.getString(ConstantUtil.SPS_TOKEN, "");
        actionListModel = new ActionListModelImpl();
        // Must exist before initView runs, because initView builds the adapter around this list.
        list_actions = new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.action_iv_back);
        iv_none = findViewById(R.id.action_iv_none);
        tv_none = findViewById(R.id.action_tv_none);
        refreshLayout = (RefreshLayout) findViewById(R.id.action_srl_lists);
        rv_lists = findViewById(R.id.action_rv_lists);
        ll_loading = findViewById(R.id.action_ll_loading);
        // The loading view stays visible until a callback or the offline branch below hides it.
        ll_loading.setVisibility(View.VISIBLE);

        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsHeader.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshHeader(classicsHeader);//设置 Header 为经典样式
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(classicsFooter);//设置 Footer 为普通样式
        //设置刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Set before initData so that the response answering this pull is handled as a
                // refresh.
                isRefresh = true;
                initData();
            }

        });
        refreshLayout.setFooterHeight(0.1f);

        // Bound to the same list instance that the callbacks fill later.
        actionAdapter = new ActionAdapter(this, list_actions);

        rv_lists.setLayoutManager(new LinearLayoutManager(this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(actionAdapter);

        // The network is checked only for the first load; pull-to-refresh calls initData without
        // this check.
        if (UIUtils.isNetworkAvailable()) {
            initData();
        } else {
            // Offline on first open: no request is made, so the placeholder is shown directly and
            // the loading view is hidden.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            ll_loading.setVisibility(View.GONE);
            rv_lists.setVisibility(View.GONE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.VISIBLE);
            UIUtils.setNetImg(this, R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet, false, false);
            tv_none.setText("网络繁忙，请稍后再试");
        }

        iv_back.setOnClickListener(this);
    }

    /**
     * Sends the token under the key "userToken"; the result arrives later in onActionListSuccess
     * or onActionListTokenError, with this activity as the listener.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        actionListModel.getActionList(params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * A null list is ignored, which leaves the screen as it was. Otherwise the network is checked
     * again: online shows the data, and offline shows the busy-network placeholder even though a
     * response arrived.
     */
    @Override
    public void onActionListSuccess(List<ActionItem> actionItems) {
        if (actionItems != null) {
            if (UIUtils.isNetworkAvailable()) {
                ll_loading.setVisibility(View.GONE);

                // Clearing before appending makes a refresh replace the list. Without it, a
                // refresh that returns 3 items onto 3 shown items would show 6.
                if (isRefresh) {
                    list_actions.clear();
                    isRefresh = false;
                    refreshLayout.finishRefresh();
                }
                for (ActionItem actionItem : actionItems) {
                    list_actions.add(actionItem);
                }

                // Decided on the merged list, not on the response alone: an empty response on
                // first load gives size 0 and the "no activities yet" placeholder.
                if (list_actions.size() > 0) {
                    rv_lists.setVisibility(View.VISIBLE);
                    iv_none.setVisibility(View.GONE);
                    tv_none.setVisibility(View.GONE);
                } else {
                    rv_lists.setVisibility(View.GONE);
                    iv_none.setVisibility(View.VISIBLE);
                    tv_none.setVisibility(View.VISIBLE);
                    tv_none.setText("还没有活动哦~");
                    UIUtils.setNetImg(this, R.drawable.img_coupon_none, iv_none, R.drawable.img_coupon_none, R.drawable.img_coupon_none, false, false);
                }
                // Called in both the filled and the empty case so the RecyclerView matches
                // list_actions.
                actionAdapter.notifyDataSetChanged();
            } else {
                ll_loading.setVisibility(View.GONE);

                // The refresh is finished on this path too; otherwise the header would keep
                // spinning while offline.
                if (isRefresh) {
                    isRefresh = false;
                    refreshLayout.finishRefresh();
                }

                rv_lists.setVisibility(View.GONE);
                iv_none.setVisibility(View.VISIBLE);
                tv_none.setVisibility(View.VISIBLE);
                UIUtils.setNetImg(this, R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet, false, false);
                tv_none.setText("网络繁忙，请稍后再试");
            }
        }
    }

    /**
     * Runs when the server rejects the token. It stops loading and refresh, then opens
     * LoginActivity when online, or only shows the offline toast otherwise. This activity is not
     * finished, so back returns here.
     */
    @Override
    public void onActionListTokenError() {
        ll_loading.setVisibility(View.GONE);
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

}
