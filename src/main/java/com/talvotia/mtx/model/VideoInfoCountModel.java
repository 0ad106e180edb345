/*
 * Contract for loading a video's statistics by its id, reported through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.VideoInfoCountListener;

import java.util.Map;

/**
 * 描述：根据视频id获取视频统计信息
 */
public interface VideoInfoCountModel {

    void getVideoInfoCount(Map<String, String> map, VideoInfoCountListener listener);

}
