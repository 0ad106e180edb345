/*
 * Declares a success callback and a token-error callback, neither taking arguments.
 */
package com.talvotia.mtx.listener;

public interface CancelOrderListener {
    void onCancelOrderSuccess();
    void onCancelOrderTokenError();
}
