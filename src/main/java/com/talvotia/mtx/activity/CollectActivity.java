/*
 * Screen with two swipeable tabs, one for shops and one for videos, each backed by its own
 * fragment. onCreate creates the fragment list before initView, because initFragmentAdapter fills
 * it. The fragments and their titles go into a ViewPager adapter, and the TabLayout is then linked
 * to that pager. The back icon is the only click target.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.OrderFragmentViewPagerAdapter;
import com.talvotia.mtx.fragment.BaseFragment;
import com.talvotia.mtx.fragment.CollectShopFragment;
import com.talvotia.mtx.fragment.CollectVideoFragment;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TabLayout tl_layout;
    private ViewPager vp_pager;
    /**
     * Holds the pages in tab order: index 0 is the shop fragment and index 1 the video fragment,
     * matching the order of the titles in initFragmentAdapter.
     */
    private List<BaseFragment> list_fragment;
    private BaseFragment shopCollectFragment;
    private BaseFragment videoCollectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        StatusBarUtil.setColor(CollectActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = this.getWindow().getDecorView();
            //两个 flag 可以一起设置
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        UILApplication.getInstance().addActivity(this);
        list_fragment = new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.collect_iv_back);
        tl_layout = (TabLayout) findViewById(R.id.collect_tl_tabs);
        vp_pager = (ViewPager) findViewById(R.id.collect_vp_pager);
        initFragmentAdapter();
        iv_back.setOnClickListener(this);
    }

    private void initFragmentAdapter() {
        shopCollectFragment = new CollectShopFragment();
        videoCollectFragment = new CollectVideoFragment();
        list_fragment.add(shopCollectFragment);
        list_fragment.add(videoCollectFragment);
        // Titles are added in the same order as the fragments, and the adapter receives both lists
        // side by side.
        List<String> list_title = new ArrayList<>();
        list_title.add("商户");
        list_title.add("视频");
        UIUtils.reflexTablayoutIndicator(tl_layout, 72);
        OrderFragmentViewPagerAdapter activitytemFragmentViewPagerAdapter = new OrderFragmentViewPagerAdapter(getSupportFragmentManager(), list_title, list_fragment);
        vp_pager.setAdapter(activitytemFragmentViewPagerAdapter);
        // A limit of 1 keeps one page on each side alive, so with two pages both fragments stay
        // created while the user swipes.
        vp_pager.setOffscreenPageLimit(1);
        // setupWithViewPager builds the tabs from the pager's adapter, so it has to come after
        // setAdapter.
        tl_layout.setupWithViewPager(vp_pager);
        // Fixed mode spreads the two tabs evenly across the width instead of letting them scroll.
        tl_layout.setTabMode(TabLayout.MODE_FIXED);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_iv_back:
                onBackPressed();
                break;
        }
    }
}
