package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.DeleteMyVideoListener;

import java.util.Map;

/**
 * 描述：删除我的视频
 */
public interface DeleteMyVideoModel {
    /**
     * My video deletion; parameters come as a string map and results go to the listener.
     */
    void deleteMyVideo(Map<String, String> map, DeleteMyVideoListener listener);
}
