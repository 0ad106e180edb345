/*
 * Single method for the home video list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeVideoListListener;

import java.util.Map;

/**
 * 描述：获取首页视频列表
 */
public interface HomeVideoListModel {

    void getVideoList(Map<String, String> params, HomeVideoListListener listener);

}
