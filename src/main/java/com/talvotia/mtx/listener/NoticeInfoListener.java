/*
 * Success receives a url string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface NoticeInfoListener {
    void onNoticeInfoSuccess(String url);
    void onNoticeInfoTokenError();
}
