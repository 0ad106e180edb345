/*
 * Shows one image at a time in a full-size ImageView with a row of dots at the bottom centre, and
 * cycles through the urls by reposting the next runnable every 3 seconds. setImagesUrl replaces
 * the list, rebuilds one dot per url, shows the first image and starts cycling only when there are
 * at least two; show keeps current and the dot colours in step. Clicks report the current index,
 * and cycling stops when the view is detached.
 */
package com.talvotia.mtx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每 3 秒换下一张，底部圆点标出当前张，点击回调当前位置。
 */
public class FlyBanner extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ImageView imageView;
    private final LinearLayout points;
    /**
     * Filled by copying in setImagesUrl, so later changes to the caller's list do not reach the
     * banner.
     */
    private final List<String> urls = new ArrayList<>();
    private int current;
    private OnItemClickListener listener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last url, so with 3 urls the order is 0, 1, 2, 0; the runnable
            // is only posted when there are at least two urls.
            show((current + 1) % urls.size());
            postDelayed(this, 3000);
        }
    };

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        addView(points, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !urls.isEmpty()) {
                    listener.onItemClick(current);
                }
            }
        });
    }

    public void setImagesUrl(List<String> list) {
        // Stops the running cycle before the list changes, so two cycles never run at once.
        removeCallbacks(next);
        urls.clear();
        urls.addAll(list);
        points.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            View point = new View(getContext());
            // Each dot is a 6dp square with 3dp on either side and 6dp below; its colour is set in
            // show.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(6), UIUtils.dip2px(6));
            lp.setMargins(UIUtils.dip2px(3), 0, UIUtils.dip2px(3), UIUtils.dip2px(6));
            points.addView(point, lp);
        }
        if (!urls.isEmpty()) {
            show(0);
        }
        if (urls.size() > 1) {
            postDelayed(next, 3000);
        }
    }

    public void setPointsIsVisible(boolean visible) {
        points.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void show(int position) {
        current = position;
        // -1 for both resources sets no placeholder or error image, and caching stays on.
        UIUtils.setNetImg(getContext(), urls.get(position), imageView, -1, -1, false, false);
        for (int i = 0; i < points.getChildCount(); i++) {
            points.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the self-reposting runnable would keep running after the view leaves the
        // window.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
