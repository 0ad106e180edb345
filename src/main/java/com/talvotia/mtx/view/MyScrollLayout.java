/*
 * Lays children side by side, each one view-width wide, and pages between them by scrolling the
 * container itself. While the finger moves the content follows it; on release a target page is
 * chosen from a quick swipe or from which page holds the middle of the view. snapToScreen then
 * animates there with the Scroller, which computeScroll advances frame by frame, and OnViewChange
 * fires only when the page index changes.
 */
package com.talvotia.mtx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页容器：每个子控件占一屏，手指滑过半屏或快速滑动即翻页，翻页后回调 OnViewChange。
 */
public class MyScrollLayout extends ViewGroup {

    private final Scroller scroller;
    private OnViewChangeListener listener;
    private int currentScreen;
    /**
     * downX is where the gesture began, lastX the previous move position used for step-by-step
     * scrolling.
     */
    private float downX, lastX;
    private long downTime;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the container's own measure specs, so every page is measured at the
            // container's full size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at x = i * width, so page i shows when scrollX equals i * width.
            getChildAt(i).layout(i * getWidth(), 0, (i + 1) * getWidth(), getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A finger down stops any snap in progress, so a page can be caught mid-animation.
            scroller.forceFinished(true);
            downX = lastX = ev.getX();
            downTime = ev.getEventTime();
        }
        // Takes over the gesture once a move is more than 10px from the down point horizontally;
        // taps and small moves reach the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = event.getX();
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by the finger's movement since the last event: a finger moving 20px left
                // raises scrollX by 20, revealing more of the next page.
                scrollBy((int) (lastX - event.getX()), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getX() - downX;
                // A fling is under 300 ms and over 50px and moves one page against the finger
                // direction; otherwise the nearest page wins, so width 1000 and scrollX 1600 give
                // (1600 + 500) / 1000 = page 2, and Math.max avoids dividing by a zero width.
                boolean fling = event.getEventTime() - downTime < 300 && Math.abs(dx) > 50;
                int target = fling ? currentScreen - (int) Math.signum(dx) : (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                snapToScreen(target);
                break;
        }
        return true;
    }

    private void snapToScreen(int screen) {
        // Clamps to valid pages, so flinging past either end snaps back; with no children the
        // upper bound is -1 and the outer max turns it into 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Animates over 300 ms from the current scroll to the page offset; the distance is
        // negative when moving back.
        scroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0, 300);
        invalidate();
        if (screen != currentScreen) {
            currentScreen = screen;
            if (listener != null) {
                listener.OnViewChange(screen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Keeps requesting redraws until the Scroller reports the animation is over.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
