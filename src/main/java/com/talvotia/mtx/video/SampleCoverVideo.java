/*
 * Extends the GSY standard player with a centre-cropped cover image that each constructor creates
 * and registers as the player's thumb view, so loadCoverImage can be called right after
 * construction. The isTab flag is only stored by setIsTab here.
 */
package com.talvotia.mtx.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 带封面的列表播放器
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    private ImageView mCoverImage;//封面，播放前显示

    private boolean isTab;//是否为标签页

    public SampleCoverVideo(Context context) {
        super(context);
        initCover(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCover(context);
    }

    private void initCover(Context context) {
        mCoverImage = new ImageView(context);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setThumbImageView(mCoverImage);
    }

    /**
     * 加载封面，加载中及失败时显示 res
     */
    public void loadCoverImage(String url, int res) {
        // Uses the application context so the request is not bound to an activity's lifecycle; res
        // serves as both placeholder and error image.
        Glide.with(getContext().getApplicationContext())
                .load(url)
                .apply(new RequestOptions().placeholder(res).error(res))
                .into(mCoverImage);
    }

    public void setIsTab(boolean isTab) {
        this.isTab = isTab;
    }
}
