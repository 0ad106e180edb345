/*
 * Success receives a status string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface UploadVideoNameListener {
    void onUploadVideoNameSuccess(String status);
    void onUploadVideoNameTokenError();
}
