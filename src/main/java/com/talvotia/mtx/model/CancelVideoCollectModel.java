/*
 * Single method for removing a video from favourites: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelVideoCollectListener;

import java.util.Map;

/**
 * 描述：取消收藏视频
 */
public interface CancelVideoCollectModel {

    void cancelVideoCollect(Map<String, String> map, CancelVideoCollectListener listener);

}
