/*
 * Success receives a VideoItem list plus size and totalPage ints; token error is bare.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface AllVideoListListener {
    void onAllVideoListSuccess(List<VideoItem> list, int size, int totalPage);
    void onAllVideoListTokenError();
}
