/*
 * Contract for uploading the user's avatar, with the result sent to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UploadUserHeadListener;

import java.util.Map;

/**
 * 描述：上传头像
 */
public interface UploadUserHeadModel {

    void uploadUserHead(Map<String, String> map, UploadUserHeadListener listener);

}
