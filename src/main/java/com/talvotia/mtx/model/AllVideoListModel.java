/*
 * Single method for the full video list request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AllVideoListListener;

import java.util.Map;

/**
 * 描述：获取全部视频列表
 */
public interface AllVideoListModel {

    void getAllVideoList(Map<String, String> map, AllVideoListListener listener);

}
