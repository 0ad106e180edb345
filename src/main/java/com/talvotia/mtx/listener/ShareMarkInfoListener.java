/*
 * Only a success callback, carrying a mark string; no error callback.
 */
package com.talvotia.mtx.listener;

public interface ShareMarkInfoListener {

    void onShareMarkInfoSuccess(String mark);
}
