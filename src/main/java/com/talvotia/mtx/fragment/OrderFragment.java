/*
 * Builds an order screen with three tabs, each backed by a ViewPager page that holds its own
 * order-list fragment. The tab titles and the fragments sit in two parallel lists whose positions
 * must match. Selecting a tab posts an EventBus message naming its page, so other subscribers can
 * react.
 */
package com.talvotia.mtx.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.OrderFragmentViewPagerAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderFragment extends BaseFragment {
    private View statusbar;// 状态栏
    private TabLayout tl_layout;
    private ViewPager vp_pager;
    private List<BaseFragment> list_fragment;
    private BaseFragment unPayOrderFragment;
    private BaseFragment payOrderFragment;
    private BaseFragment refundOrderFragment;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setContentView(R.layout.fragment_order);
        // Created before initView, which fills it through initFragmentAdapter.
        list_fragment = new ArrayList<>();
        initView();
    }

    private void initView() {
        statusbar = (View) findViewById(R.id.fragment_order_status_bar);
        statusbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tl_layout = (TabLayout) findViewById(R.id.fragment_order_tl_tabs);
        vp_pager = (ViewPager) findViewById(R.id.fragment_order_vp_pager);
        initFragmentAdapter();
    }

    private void initFragmentAdapter() {
        unPayOrderFragment = new UnPayOrderFragment();
        payOrderFragment = new PayOrderFragment();
        refundOrderFragment = new RefundOrderFragment();

        // This order sets page positions 0, 1 and 2. It must match the title list below and the
        // position checks in the tab listener.
        list_fragment.add(unPayOrderFragment);
        list_fragment.add(payOrderFragment);
        list_fragment.add(refundOrderFragment);

        List<String> list_title = new ArrayList<>();
        list_title.add("未付款");
        list_title.add("已付款");
        list_title.add("退  款");

        UIUtils.reflexTablayoutIndicator(tl_layout, 36);

        tl_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0, 1 and 2 post the unpaid, paid and refund messages, in the same
                // order as the fragment list. Any other position posts nothing.
                if (tab.getPosition() == 0) {
                    EventItem item = new EventItem("orderfragment_unpay");
                    EventBus.getDefault().post(item);
                } else if (tab.getPosition() == 1) {
                    EventItem item = new EventItem("orderfragment_pay");
                    EventBus.getDefault().post(item);
                } else if (tab.getPosition() == 2) {
                    EventItem item = new EventItem("orderfragment_refund");
                    EventBus.getDefault().post(item);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter is given the activity's fragment manager and the two parallel lists.
        OrderFragmentViewPagerAdapter adapter = new OrderFragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), list_title, list_fragment);

        vp_pager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of the current page alive. With only three pages,
        // none is destroyed when switching tabs.
        vp_pager.setOffscreenPageLimit(2);

        // The tabs are created from the pager's adapter here, after the selection listener was
        // attached above.
        tl_layout.setupWithViewPager(vp_pager);
        tl_layout.setTabMode(TabLayout.MODE_FIXED);
    }
}
