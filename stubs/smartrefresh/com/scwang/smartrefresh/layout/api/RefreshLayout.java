/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry here): the members the app
 * calls on its refresh layouts, plus autoRefresh/autoLoadmore and the two state getters.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setRefreshHeader(ClassicsHeader header);
    RefreshLayout setRefreshFooter(ClassicsFooter footer);
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);
    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);
    RefreshLayout setHeaderHeight(float dp);
    RefreshLayout setFooterHeight(float dp);
    RefreshLayout setReboundDuration(int duration);
    RefreshLayout setFooterMaxDragRate(float rate);
    RefreshLayout setEnableRefresh(boolean enable);
    RefreshLayout setEnableLoadmore(boolean enable);
    RefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable);
    RefreshLayout setEnableScrollContentWhenLoaded(boolean enable);
    RefreshLayout finishRefresh();
    RefreshLayout finishRefresh(int delayed);
    RefreshLayout finishLoadmore();
    RefreshLayout finishLoadmore(int delayed);
    /** Starts a refresh as a pull would: calls onRefresh unless disabled or busy. */
    boolean autoRefresh();
    /** Starts a load-more as reaching the bottom would: calls onLoadmore unless disabled or busy. */
    boolean autoLoadmore();
    boolean isRefreshing();
    boolean isLoading();
}
