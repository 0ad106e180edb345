/*
 * Success receives status, url and text strings; token error takes nothing.
 */
package com.talvotia.mtx.listener;

public interface UserAcceptShopListener {
    void onAcceptSuccess(String status, String url, String text);
    void onAcceptTokenError();
}
