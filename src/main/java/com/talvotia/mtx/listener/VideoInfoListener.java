package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

public interface VideoInfoListener {
    /**
     * Success passes the VideoItem and a separate Header string.
     */
    void onVideoInfoSuccess(VideoItem item, String Header);
    void onVideoInfoTokenError();
}
