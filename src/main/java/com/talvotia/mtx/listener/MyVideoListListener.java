/*
 * Success receives a VideoItem list and totalPage; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface MyVideoListListener {
    void onMyVideoListSuccess(List<VideoItem> list, int totalPage);
    void onMyVideoListTokenError();
}
