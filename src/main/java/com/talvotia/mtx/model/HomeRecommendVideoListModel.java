package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeRecommendVideoListListener;

import java.util.Map;

/**
 * 描述：首页--为你推荐视频列表
 */
public interface HomeRecommendVideoListModel {

    /**
     * Recommended video list; parameters come as a string map and results go to the listener.
     */
    void getRecommendList(Map<String, String> params, HomeRecommendVideoListListener listener);

}
