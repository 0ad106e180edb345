/*
 * Success receives a status string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface CollectVideoListener {
    void onCollectVideoSuccess(String status);
    void onCollectVideoTokenError();
}
