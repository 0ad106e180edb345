/*
 * Success and token-error callbacks, neither of which takes arguments.
 */
package com.talvotia.mtx.listener;

public interface UploadVideoListener {
    void onUploadVideoSuccess();
    void onUploadVideoTokenError();
}
