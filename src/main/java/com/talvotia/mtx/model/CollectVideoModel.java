/*
 * Single method for adding a video to favourites: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CollectVideoListener;

import java.util.Map;

/**
 * 描述：收藏视频
 */
public interface CollectVideoModel {

    void collectVideo(Map<String, String> map, CollectVideoListener listener);

}
