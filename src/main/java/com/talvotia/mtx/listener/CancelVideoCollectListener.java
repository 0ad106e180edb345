/*
 * Success passes back a code string; token error carries no data.
 */
package com.talvotia.mtx.listener;

public interface CancelVideoCollectListener {
    void onCancelVideoCollectSuccess(String code);
    void onCancelVideoCollectTokenError();

}
