/*
 * Contract for uploading a video; the outcome is reported to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UploadVideoListener;

import java.util.Map;

/**
 * 描述：上传视频
 */
public interface UploadVideoModel {

    void uploadVideo(Map<String, String> map, UploadVideoListener listener);
}
