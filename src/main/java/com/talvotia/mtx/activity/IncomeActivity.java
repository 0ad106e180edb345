/*
 * Shows the user's earnings: a header with balance, withdrawn total, invite reward and
 * invited-friend count, above a paged list of invited friends. The header is a separately inflated
 * view added to the RecyclerView through HeaderAndFooterRecyclerViewAdapter, and its figures are
 * reloaded on every onResume. The friend list starts at page 1 in onCreate and grows by appending
 * pages of 20 when the user pulls up to load more; pull-to-refresh is disabled. currentPage and
 * isLoadMore are shared between initData and the two list callbacks, which move the page forward,
 * take the server's page number, or roll it back on a token error.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.MyIncomeFriendAdapter;
import com.talvotia.mtx.domain.IncomeFriendItem;
import com.talvotia.mtx.domain.MyIncomeInfoItem;
import com.talvotia.mtx.listener.IncomeFriendListListener;
import com.talvotia.mtx.listener.MyIncomeInfoListener;
import com.talvotia.mtx.model.IncomeFriendListModel;
import com.talvotia.mtx.model.MyIncomeInfoModel;
import com.talvotia.mtx.model.impl.IncomeFriendListModelImpl;
import com.talvotia.mtx.model.impl.MyIncomeInfoModelImpl;
import com.talvotia.mtx.recyutil.HeaderAndFooterRecyclerViewAdapter;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeActivity extends BaseActivity implements View.OnClickListener, IncomeFriendListListener, MyIncomeInfoListener {

    private View v_none, v_historyPoint, headerView;
    private ImageView iv_back;
    private RelativeLayout rl_pickup, rl_history;
    private LinearLayout ll_invite;
    private TextView tv_currPrice, tv_history, tv_friendNum, tv_rewardNum;
    private RecyclerView rv_lists;
    private RefreshLayout refreshLayout;
    private MyIncomeFriendAdapter myIncomeFriendAdapter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    private MyIncomeInfoModel myIncomeInfoModel;
    private IncomeFriendListModel incomeFriendListModel;

    /**
     * currentPrice holds the raw balance string from the last income-info response; it is null
     * until that arrives and is passed unformatted to PickupMoneyActivity.
     */
    private String userToken, currentPrice;
    /**
     * The page last requested: initData bumps it only for a load-more, a successful response
     * overwrites it with the server's page number, and a load-more token error steps it back.
     */
    private int currentPage = 1;
    private final int PAGECOUNT = 20;
    /**
     * Set by the load-more listener before initData, and cleared by whichever callback or offline
     * branch ends that load, which also finishes the footer spinner.
     */
    private boolean isLoadMore = false;
    /**
     * Accumulates every page received; entries are appended and never removed here.
     */
    private List<IncomeFriendItem> list_friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        StatusBarUtil.setColor(IncomeActivity.this, getResources().getColor(R.color.color_transparent), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sps.getString(ConstantUtil.SPS_TOKEN, "");

        myIncomeInfoModel = new MyIncomeInfoModelImpl();
        incomeFriendListModel = new IncomeFriendListModelImpl();

        list_friends = new ArrayList<>();

        initHeaderView();

        initView();
    }

    private void initHeaderView() {
        // Inflated without a parent because the wrapper adapter places it in the list; its click
        // listeners are attached here since these views are not part of the activity layout.
        headerView = View.inflate(IncomeActivity.this, R.layout.activity_income_headerview, null);
        iv_back = (ImageView) headerView.findViewById(R.id.income_iv_back);
        rl_pickup = (RelativeLayout) headerView.findViewById(R.id.income_rl_pickup);
        rl_history = (RelativeLayout) headerView.findViewById(R.id.income_rl_history);
        tv_currPrice = (TextView) headerView.findViewById(R.id.income_tv_currprice);
        tv_history = (TextView) headerView.findViewById(R.id.income_tv_historyprice);
        tv_friendNum = (TextView) headerView.findViewById(R.id.income_tv_friendnum);
        tv_rewardNum = (TextView) headerView.findViewById(R.id.income_tv_rewardnum);
        v_historyPoint = headerView.findViewById(R.id.income_v_historypoint);
        ll_invite = (LinearLayout) headerView.findViewById(R.id.income_ll_friend);

        iv_back.setOnClickListener(this);
        rl_pickup.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.income_srl_lists);
        v_none = findViewById(R.id.income_none);
        rv_lists = (RecyclerView) findViewById(R.id.income_rv_lists);
        // The refresh header is shrunk to 0.1 and refresh is turned off, so only the load-more
        // footer is used.
        refreshLayout.setHeaderHeight(0.1f);
        refreshLayout.finishRefresh();
        refreshLayout.setEnableRefresh(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.rgb(245, 245, 245));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isLoadMore = true;
                initData();
            }
        });

        // The footer starts at almost zero height and stays hidden until a full page arrives.
        refreshLayout.setFooterHeight(0.1f);

        myIncomeFriendAdapter = new MyIncomeFriendAdapter(this, list_friends);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(myIncomeFriendAdapter);
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setLayoutManager(new LinearLayoutManager(this));
        rv_lists.setHasFixedSize(true);
        rv_lists.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mHeaderAndFooterRecyclerViewAdapter.addHeaderView(headerView);

        // First request: page 1, with isLoadMore still false.
        initData();
    }

    private void initHeaderData() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            myIncomeInfoModel.getIncomeInfo(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on each resume reloads the balances after returning from the withdrawal, history
        // or invite screens.
        initHeaderData();
    }

    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            v_none.setVisibility(View.GONE);
            // Only a load-more advances the page; the initial call keeps page 1.
            if (isLoadMore) {
                currentPage = currentPage + 1;
            }
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("page", currentPage + "");
            params.put("perPage", PAGECOUNT + "");
            incomeFriendListModel.getFriendList(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            // Offline during a load-more, the page was never incremented, so only the flag and the
            // footer need resetting.
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.income_iv_back:
                onBackPressed();
                break;
            case R.id.income_rl_pickup:
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(IncomeActivity.this, PickupMoneyActivity.class);
                    // currentPrice is still null if the income-info request has not returned yet.
                    intent.putExtra("currentPrice", currentPrice);
                    startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.income_rl_history:
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(IncomeActivity.this, PickupHistoryActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
            case R.id.income_ll_friend:
                if (UIUtils.isNetworkAvailable()) {
                    startActivity(new Intent(IncomeActivity.this, InviteActivity.class));
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    @Override
    public void onMyIncomeInfoSuccess(MyIncomeInfoItem myIncomeInfoItem) {
        // Amounts arrive as integer strings in hundredths, and parseInt throws on anything else.
        // Example: "12345" becomes 123.45 and shows as "123.45", while "5" shows as "0.05";
        // ROUND_DOWN drops any digit past two decimals.
        int currentNum = Integer.parseInt(myIncomeInfoItem.getTotalMoney());
        int pickupNum = Integer.parseInt(myIncomeInfoItem.getHistoryMoney());
        int rewardNum = Integer.parseInt(myIncomeInfoItem.getRegisterMoney());
        currentPrice = myIncomeInfoItem.getTotalMoney();
        tv_currPrice.setText(new BigDecimal("" + (currentNum * 1.0) / 100).setScale(2, BigDecimal.ROUND_DOWN).toString());
        tv_history.setText("历史提现" + new BigDecimal("" + (pickupNum * 1.0) / 100).setScale(2, BigDecimal.ROUND_DOWN).toString() + "元");
        tv_rewardNum.setText(new BigDecimal("" + (rewardNum * 1.0) / 100).setScale(2, BigDecimal.ROUND_DOWN).toString() + "元");
        tv_friendNum.setText(myIncomeInfoItem.getRegisterPeople() + "人");
        // The withdrawal dot is visible only when the field is exactly the string "true".
        if (myIncomeInfoItem.getWithdraw().equals("true")) {
            v_historyPoint.setVisibility(View.VISIBLE);
        } else {
            v_historyPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMyIncomeInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            // Login opens without finishing this screen, so it stays beneath on the back stack.
            startActivity(new Intent(IncomeActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onIncomeFriendListSuccess(List<IncomeFriendItem> list, int pageNumber) {
        // Ends the load-more spinner before the new page is applied.
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // The server's page number replaces the local counter, so the next load-more continues
        // from it.
        currentPage = pageNumber;
        if (list != null) {
            for (IncomeFriendItem item : list) {
                list_friends.add(item);
            }
            // Compares the returned page with one page size. A page under 20 friends keeps the
            // footer near zero; a full page shows it at height 60.
            if (list.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        }
        // v_none is shown only when no friend has been received across all pages so far.
        if (list_friends.size() > 0) {
            v_none.setVisibility(View.GONE);
        } else {
            v_none.setVisibility(View.VISIBLE);
        }
        myIncomeFriendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIncomeFriendListTokenError() {
        if (isLoadMore) {
            isLoadMore = false;
            // Undoes the increment that initData made for this load-more, so the next attempt asks
            // for the same page again.
            currentPage = currentPage - 1;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(IncomeActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
