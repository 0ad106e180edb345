/*
 * Shows the signed-in user's collected videos as a paged list with pull-to-refresh and load-more,
 * and lets the user remove an entry through a confirmation dialog. A stored token is read once
 * during setup and sent with every request. List requests go through collectVideoListModel, which
 * answers through the CollectVideoListListener callbacks, and removals go through
 * cancelVideoCollectModel, which answers through the CancelVideoCollectListener callbacks. The
 * flags isRefresh and isLoadMore record which gesture started the pending request, so the
 * callbacks know whether to clear the list and which spinner to stop. A removal starts from an
 * EventBus event that carries the row position and id; the position waits in deletePos until the
 * server confirms.
 */
package com.talvotia.mtx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.adapter.CollectVideoListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.CancelVideoCollectListener;
import com.talvotia.mtx.listener.CollectVideoListListener;
import com.talvotia.mtx.model.CancelVideoCollectModel;
import com.talvotia.mtx.model.CollectVideoListModel;
import com.talvotia.mtx.model.impl.CancelVideoCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectVideoListModelImpl;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectVideoFragment extends BaseFragment implements CancelVideoCollectListener,CollectVideoListListener {

    private Dialog deleteDialog;
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private LinearLayout ll_loading;
    private ImageView iv_none;
    private TextView tv_none;
    /**
     * Page number for the next list request. It starts at 1, and onCollectVideoListSuccess
     * overwrites it with the page number the server reports back.
     */
    private int currentPage=1;
    /**
     * Sent as perPage. onCollectVideoListSuccess compares the list size against the literal 60,
     * which equals this value.
     */
    private final int PAGECOUNT =60;
    /**
     * isRefresh and isLoadMore are set by the refresh and load-more listeners before initData
     * runs. Any response or offline check clears them and stops the matching spinner.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private String userToken;
    private CollectVideoListModel collectVideoListModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    private CollectVideoListAdapter collectVideoListAdapter;
    /**
     * Backing list owned by this fragment. After each change it is handed to the adapter again
     * through addItems.
     */
    private List<VideoItem> list_collects;
    /**
     * Row position taken from the latest delete event. onCancelVideoCollectSuccess reads it to
     * know which entry to drop.
     */
    private int deletePos = 0;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.fragment_collect_shop);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sharedPreferences.getString(ConstantUtil.SPS_TOKEN, "");

        collectVideoListModel = new CollectVideoListModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        list_collects = new ArrayList<>();

        // initView must run after list_collects is created, because it passes that list to the
        // adapter.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Each return to the foreground drops the old items and reloads from page 1 with both
        // flags cleared. The first response is therefore handled as a plain load, not as a refresh
        // or load-more.
        list_collects.clear();

        currentPage = 1;
        isRefresh = false;
        isLoadMore = false;
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // repeated onStart calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem item) {
        // Only events with this message open the delete dialog. The position is saved first so the
        // success callback can later remove the right row.
        if (item.getMsg().equals("collectvideo_delete")) {
            deletePos = item.getPos();
            showDeleteVideoDialog(item.getId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. The dialog is dismissed and cleared so it does
        // not stay up after the fragment stops.
        EventBus.getDefault().unregister(this);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.fragment_collectshop_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.fragment_collectshop_rv_lists);
        iv_none = (ImageView) findViewById(R.id.fragment_collectshop_iv_none);
        tv_none = (TextView) findViewById(R.id.fragment_collectshop_tv_none);
        ll_loading = (LinearLayout) findViewById(R.id.fragment_collectshop_ll_loading);
        // The loading panel stays visible until a list response, a token error or the offline
        // branch of initData hides it.
        ll_loading.setVisibility(View.VISIBLE);
        ClassicsHeader header = new ClassicsHeader(getContext());
        header.setBackgroundColor(Color.rgb(242, 242, 242));
        header.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(getContext());
        footer.setBackgroundColor(Color.rgb(242, 242, 242));
        footer.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(footer);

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
        // A near-zero footer height hides the load-more footer. onCollectVideoListSuccess enlarges
        // it once the list holds a full page.
        refreshLayout.setFooterHeight(0.1f);

        collectVideoListAdapter = new CollectVideoListAdapter(getContext());
        // The adapter gets the still-empty backing list here. Later updates call addItems again
        // with the same list.
        collectVideoListAdapter.addItems((ArrayList<VideoItem>) list_collects);
        rv_lists.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(collectVideoListAdapter);

    }

    private void initData() {
        // When online, the page number is adjusted and a request is sent. When offline, any
        // running spinner is stopped, the flags are cleared, and the no-network placeholder
        // replaces the list.
        if (UIUtils.isNetworkAvailable()){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);

            // Example: if the server last reported page 2, a pull-to-refresh requests page 1 and a
            // load-more requests page 3.
            if (isRefresh) {
                currentPage = 1;
            }

            if (isLoadMore){
                currentPage++;
            }

            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("page",""+currentPage);
            map.put("perPage",""+PAGECOUNT);
            map.put("userID","");

            // The result arrives through onCollectVideoListSuccess or onCollectVideoListTokenError
            // on this fragment.
            collectVideoListModel.getCollectVideoList(map,CollectVideoFragment.this);
        }else {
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
            tv_none.setText("网络繁忙，请稍后再试");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet, false, false);
        }
    }

    /**
     * A new dialog is built on every call and stored in deleteDialog so onStop can dismiss it.
     * Touching outside cancels it without sending any request.
     */
    private void showDeleteVideoDialog(final String videoId) {
        deleteDialog = new Dialog(getContext(), R.style.dialog);
        deleteDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(getContext(), R.layout.dialog_activity_myvideo_deletevideo, null);
        TextView tv_title = (TextView) view.findViewById(R.id.myvideo_delete_dialog_title);
        TextView tv_cancel = (TextView) view.findViewById(R.id.myvideo_delete_dialog_tv_cancel);
        TextView tv_delete = (TextView) view.findViewById(R.id.myvideo_delete_dialog_tv_positive);

        tv_title.setText("该视频已下线");
        tv_delete.setText("删除");

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request is sent, so it closes whatever the network
                // result.
                deleteDialog.dismiss();
                deleteVideoItem(videoId);
            }
        });

        deleteDialog.setContentView(view);
        deleteDialog.show();
    }

    /**
     * relateId is the id carried by the delete event. When offline, only a toast is shown and the
     * list stays unchanged.
     */
    private void deleteVideoItem(String relateId) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("relateID", relateId);
            cancelVideoCollectModel.cancelVideoCollect(map, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelVideoCollectSuccess(String tag) {
        // Removes the row at the position stored from the event, hands the list to the adapter
        // again and redraws. Nothing is reloaded from the server.
        list_collects.remove(deletePos);
        Log.v("eeee",""+list_collects.size());
        collectVideoListAdapter.addItems((ArrayList<VideoItem>) list_collects);
        collectVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        // A token error opens the login screen only when the network is up. Offline, it shows the
        // no-connection toast instead.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCollectVideoListSuccess(List<VideoItem> list, int currentpage) {
        ll_loading.setVisibility(View.GONE);
        // A refresh response replaces the list, and any other response appends to it. In both
        // cases the matching spinner is stopped and its flag cleared.
        if (isRefresh) {
            list_collects.clear();

            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }

        // Taking the server's page number means the next load-more asks for the page after the one
        // actually returned.
        currentPage = currentpage;
        if (list != null){
            for (VideoItem picVideoItem : list){
                list_collects.add(picVideoItem);
            }
            // The footer gets full height only when the combined list holds at least 60 items. For
            // example, a first page of 25 keeps it hidden, while 60 items show it.
            if (list_collects.size()<60) {
                refreshLayout.setFooterHeight(0.1f);
            }else{
                refreshLayout.setFooterHeight(60);
            }
        }

        // If the list is still empty after merging, the empty-collection placeholder is shown in
        // place of the list.
        if (list_collects.size()>0){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        }else{
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("朋友，你还没有收藏哦~");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none, false, false);
        }

        collectVideoListAdapter.addItems((ArrayList<VideoItem>) list_collects);
        collectVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectVideoListTokenError() {
        // Stops spinners the same way a successful response does, so the refresh layout does not
        // stay stuck. It then makes the same login-or-toast choice as
        // onCancelVideoCollectTokenError.
        ll_loading.setVisibility(View.GONE);
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
