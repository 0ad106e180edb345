package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.MyVideoListListener;

import java.util.Map;

/**
 * 描述：上传的视频列表
 */
public interface MyVideoListModel {
    /**
     * Uploaded videos request; parameters come as a string map and results go to the listener.
     */
    void getVideoList(Map<String, String> map, MyVideoListListener listener);
}
