/*
 * Success receives a VideoItem list and the totalPage count; token error takes nothing.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface CollectVideoListListener {
    void onCollectVideoListSuccess(List<VideoItem> list, int totalPage);
    void onCollectVideoListTokenError();
}
