/*
 * Contract for fetching upload details for a video, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UploadVideoNameListener;

import java.util.Map;

/**
 * 描述：获取视频上传信息
 */
public interface UploadVideoNameModel {

    void getUploadVideoName(Map<String, String> map, UploadVideoNameListener listener);

}
