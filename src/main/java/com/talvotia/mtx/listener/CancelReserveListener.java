/*
 * Method names match CancelOrderListener, but the two interfaces are unrelated types.
 */
package com.talvotia.mtx.listener;

public interface CancelReserveListener {
    void onCancelOrderSuccess();
    void onCancelOrderTokenError();
}
