package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

public interface VideoInfoListener {
    /**
     * Success passes the VideoItem and the currPos the request was made with.
     */
    void onVideoInfoSuccess(VideoItem item, String currPos);
    void onVideoInfoTokenError();
}
