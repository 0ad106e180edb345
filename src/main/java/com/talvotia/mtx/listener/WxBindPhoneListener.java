/*
 * Only a success callback, passing a unionId string; no error callback.
 */
package com.talvotia.mtx.listener;

public interface WxBindPhoneListener {
    void onWxBindPhoneSuccess(String unionId);
}
