/*
 * Contract for loading one video's full details, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.VideoInfoListener;

import java.util.Map;

/**
 * 描述：获取视频详细信息
 */
public interface VideoInfoModel {

    void getVideoInfo(Map<String, String> map, VideoInfoListener listener);

}
