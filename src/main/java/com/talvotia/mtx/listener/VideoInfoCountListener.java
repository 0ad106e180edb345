/*
 * Success receives a VideoInfoCountItem list; the token-error callback takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoInfoCountItem;

import java.util.List;

public interface VideoInfoCountListener {
    void onVideoInfoCountSuccess(List<VideoInfoCountItem> list);
    void onVideoInfoCountTokenError();

}
