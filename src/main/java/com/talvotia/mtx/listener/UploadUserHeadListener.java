/*
 * Two parameterless callbacks: one for success, one for token error.
 */
package com.talvotia.mtx.listener;

public interface UploadUserHeadListener {
    void onUploadUserHeadSuccess();
    void onUploadUserHeadTokenError();
}
