package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CollectVideoListListener;

import java.util.Map;

/**
 * 描述：收藏（喜欢）的视频列表
 */
public interface CollectVideoListModel {
    /**
     * Collected videos request; parameters come as a string map and results go to the listener.
     */
    void getCollectVideoList(Map<String, String> map, CollectVideoListListener listener);
}
