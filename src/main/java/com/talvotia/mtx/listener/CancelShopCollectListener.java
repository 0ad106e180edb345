/*
 * Success and token-error callbacks, neither of which carries any data.
 */
package com.talvotia.mtx.listener;

public interface CancelShopCollectListener {
    void onCancelCollectSuccess();
    void onCancelCollectTokenError();
}
