/*
 * Success and token error are both signalled without any arguments.
 */
package com.talvotia.mtx.listener;

public interface CancelMenuListListener {
    void onCancelMenuListSuccess();
    void onCancelMenuListTokenError();

}
