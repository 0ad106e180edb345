/*
 * Success receives a VideoItem list, a size int and totalPage; token error is bare.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface HomeVideoListListener {
    void onHomeVideoListSuccess(List<VideoItem> list, int size, int totalPage);
    void onHomeVideoListTokenError();

}
