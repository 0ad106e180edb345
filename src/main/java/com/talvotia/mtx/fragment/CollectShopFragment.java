/*
 * Shows the user's collected stores as a paged list with pull-to-refresh and load-more.
 * initContent reads the saved token and builds the views; each onResume resets to page 1 and calls
 * initData, which either sends a page request to the model or shows a no-network placeholder. The
 * fragment is the listener passed to the model: onCollectListSuccess appends rows and switches
 * between list and empty state, and onCollectListTokenError opens login when online. The isRefresh
 * and isLoadMore flags record which gesture started a request and are cleared on whichever path
 * finishes it.
 */
package com.talvotia.mtx.fragment;

import android.content.Context;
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
import com.talvotia.mtx.adapter.CollectShopListAdapter;
import com.talvotia.mtx.domain.CollectStoreItem;
import com.talvotia.mtx.listener.CollectShopListListener;
import com.talvotia.mtx.model.CollectShopListModel;
import com.talvotia.mtx.model.impl.CollectShopListModelImpl;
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

public class CollectShopFragment extends BaseFragment implements CollectShopListListener {
	private String userToken;
	private RefreshLayout refreshLayout;
	private RecyclerView rv_lists;
	private ImageView iv_none;
	private TextView tv_none;
	private int currentPage = 1;
	/**
	 * Page size sent as perPage; a reply shorter than this is treated as the last page.
	 */
	private final int PAGECOUNT = 20;
	private List<CollectStoreItem> list_collects;
	private CollectShopListAdapter collectShopListAdapter;
	/**
	 * Set by the pull-down and pull-up listeners before initData, and read there and in the
	 * callbacks to choose the page number and which indicator to finish.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private CollectShopListModel collectShopListModel;
	private LinearLayout ll_loading;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setContentView(R.layout.fragment_collect_shop);
		SharedPreferences settings = getContext().getSharedPreferences(ConstantUtil.SPS_NAME,
				Context.MODE_PRIVATE);
		// An absent token becomes an empty string, which is still sent with each request.
		userToken = settings.getString(ConstantUtil.SPS_TOKEN, "");
		collectShopListModel = new CollectShopListModelImpl();
		list_collects = new ArrayList<CollectStoreItem>();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads from page 1 with an emptied list, so rows are not
		// appended twice after leaving and coming back.
		list_collects.clear();
		currentPage = 1;
		isRefresh = false;
		isLoadMore = false;
		initData();
	}

	private void initView() {
		refreshLayout = (RefreshLayout) findViewById(R.id.fragment_collectshop_srl_lists);
		rv_lists = (RecyclerView) findViewById(R.id.fragment_collectshop_rv_lists);
		iv_none = (ImageView) findViewById(R.id.fragment_collectshop_iv_none);
		tv_none = (TextView) findViewById(R.id.fragment_collectshop_tv_none);
		ll_loading = (LinearLayout) findViewById(R.id.fragment_collectshop_ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
		classicsHeader.setBackgroundColor(Color.rgb(242, 242, 242));
		classicsHeader.setAccentColor(Color.rgb(255, 200, 11));
		refreshLayout.setRefreshHeader(classicsHeader);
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
		// A 0.1 height keeps the footer effectively hidden until a full page has arrived.
		refreshLayout.setFooterHeight(0.1f);
		collectShopListAdapter = new CollectShopListAdapter(getContext());
		collectShopListAdapter.addItems((ArrayList<CollectStoreItem>) list_collects);
		rv_lists.setLayoutManager(new LinearLayoutManager(getContext()));
		rv_lists.setItemAnimator(new DefaultItemAnimator());
		rv_lists.setAdapter(collectShopListAdapter);
	}

	private void initData() {
		if (UIUtils.isNetworkAvailable()) {
			rv_lists.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			iv_none.setVisibility(View.GONE);
			// Example: after reaching page 3, a pull-down requests page 1 again; a pull-up from
			// page 1 requests page 2.
			if (isRefresh) {
				currentPage = 1;
			}
			if (isLoadMore) {
				currentPage++;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userToken", userToken);
			map.put("page", currentPage + "");
			map.put("perPage", PAGECOUNT + "");
			map.put("type", "1");
			// Passes this fragment as the listener, whose callbacks below handle the reply.
			collectShopListModel.getCollectList(map, this);
		} else {
			// Offline, any running indicator is stopped and its flag cleared so the next gesture
			// starts fresh, and the list is swapped for the no-network placeholder.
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
			UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet,
					false, false);
		}
	}

	@Override
	public void onCollectListSuccess(List<CollectStoreItem> storeItems, int currentPage) {
		ll_loading.setVisibility(View.GONE);
		if (isRefresh) {
			// Only a refresh drops old rows; a load-more appends, and the onResume load starts
			// from a list onResume already cleared.
			list_collects.clear();
			isRefresh = false;
			refreshLayout.finishRefresh();
		}
		if (isLoadMore) {
			isLoadMore = false;
			refreshLayout.finishLoadmore();
		}
		// Adopts the page number handed back with the results in place of the locally computed
		// one.
		this.currentPage = currentPage;
		if (storeItems != null) {
			for (CollectStoreItem storeItem : storeItems) {
				list_collects.add(storeItem);
			}
			// 不足一页时隐藏加载更多的footer
			if (storeItems.size() < PAGECOUNT) {
				// Example: with PAGECOUNT 20, a reply of 12 rows collapses the footer, while 20
				// rows gives it a height of 60 so another load-more can be pulled.
				refreshLayout.setFooterHeight(0.1f);
			} else {
				refreshLayout.setFooterHeight(60f);
			}
		}
		// A null reply leaves the footer height unchanged and falls through to this check, which
		// looks at the accumulated list rather than the latest page.
		if (list_collects.size() > 0) {
			rv_lists.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			iv_none.setVisibility(View.GONE);
		} else {
			rv_lists.setVisibility(View.GONE);
			tv_none.setVisibility(View.VISIBLE);
			iv_none.setVisibility(View.VISIBLE);
			tv_none.setText("朋友，你还没有收藏哦~");
			UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none,
					false, false);
		}
		collectShopListAdapter.addItems((ArrayList<CollectStoreItem>) list_collects);
		collectShopListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCollectListTokenError() {
		ll_loading.setVisibility(View.GONE);
		if (isRefresh) {
			isRefresh = false;
			refreshLayout.finishRefresh();
		}
		if (isLoadMore) {
			isLoadMore = false;
			refreshLayout.finishLoadmore();
		}
		// The login screen opens only while online; offline, a toast reports the connection
		// instead.
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}
}
