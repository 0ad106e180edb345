/*
 * Stand-in for SmartRefreshLayout 1.x (not served by any registry here): a FrameLayout holding the
 * content from the layout file. Pulling down while the content is at its top (or autoRefresh)
 * shows the header and calls onRefresh; pulling up at the bottom, scrolling the content past its
 * end (or autoLoadmore) shows the footer and calls onLoadmore. finishRefresh/finishLoadmore end
 * them; the enable switches hold. One of the two runs at a time.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private float headerHeight = 100, footerHeight = 60; // dp
    private boolean enableRefresh = true, enableLoadmore = true, enableLoadmoreWhenContentNotFull = true;
    private boolean refreshing, loading;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int pull; // 1: pulling down, -1: pulling up

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 50 * getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, px(headerHeight), Gravity.TOP));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        footer.setVisibility(loading ? VISIBLE : GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, px(footerHeight), Gravity.BOTTOM));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setHeaderHeight(float dp) {
        headerHeight = dp;
        if (header != null) header.getLayoutParams().height = px(dp);
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float dp) {
        footerHeight = dp;
        if (footer != null) footer.getLayoutParams().height = px(dp);
        requestLayout();
        return this;
    }

    /** The rebound animation's length; nothing is animated here. */
    @Override
    public RefreshLayout setReboundDuration(int duration) {
        return this;
    }

    /** How far the footer may be dragged; the drag is not drawn here. */
    @Override
    public RefreshLayout setFooterMaxDragRate(float rate) {
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        enableLoadmoreWhenContentNotFull = enable;
        return this;
    }

    /** Whether the content scrolls to show new items after a load; it stays where it is here. */
    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enable) {
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return later(delayed, new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (header != null) header.setVisibility(GONE);
            }
        });
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return later(delayed, new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (footer != null) footer.setVisibility(GONE);
            }
        });
    }

    @Override
    public boolean autoRefresh() {
        // Here the refresh starts at once: the header is shown and onRefresh runs before this
        // returns, with nothing animated. The library instead animates the header open first and
        // only then starts the refresh.
        if (!enableRefresh || refreshListener == null || refreshing || loading) return false;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        refreshListener.onRefresh(this);
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (!enableLoadmore || loadmoreListener == null || refreshing || loading) return false;
        if (!enableLoadmoreWhenContentNotFull && !contentCanScroll(-1) && !contentCanScroll(1)) return false;
        loading = true;
        if (footer != null) footer.setVisibility(VISIBLE);
        loadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    // ---- gestures ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullDirection(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) pull = pullDirection(ev.getY() - downY);
                return true;
            // The header or footer shows up only when the finger lifts after moving at least
            // triggerDistance. Nothing moves while the finger drags. The library instead moves the
            // content and header with the finger and animates them back.
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (pull == 1 && dy >= triggerDistance) autoRefresh();
                else if (pull == -1 && -dy >= triggerDistance) autoLoadmore();
                pull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Content scrolled past its end (e.g. a RecyclerView fling reaching the bottom): load more. */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Any downward scroll that the content could not use starts a load here, whatever the
        // footer or drag settings are.
        if (dyUnconsumed > 0) autoLoadmore();
    }

    private int pullDirection(float dy) {
        if (refreshing || loading) return 0;
        if (dy > touchSlop && enableRefresh && refreshListener != null && !contentCanScroll(-1)) return 1;
        if (dy < -touchSlop && enableLoadmore && loadmoreListener != null && !contentCanScroll(1)) return -1;
        return 0;
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child.canScrollVertically(direction);
        }
        return false;
    }

    private RefreshLayout later(int delayed, Runnable r) {
        if (delayed > 0) postDelayed(r, delayed);
        else r.run();
        return this;
    }

    private int px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
