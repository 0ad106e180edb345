/*
 * Contract for fetching upload details for an image, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UploadImageNameListener;

import java.util.Map;

/**
 * 描述：获取图片上传信息
 */
public interface UploadImageNameModel {

    void getUploadImageName(Map<String, String> map, UploadImageNameListener listener);

}
