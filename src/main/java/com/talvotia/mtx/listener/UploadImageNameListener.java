/*
 * Success receives imageName and finishUrl strings; token error is parameterless.
 */
package com.talvotia.mtx.listener;

public interface UploadImageNameListener {
    void onUploadImageNameSuccess(String imageName,String finishUrl);
    void onUploadImageNameTokenError();
}
