/*
 * A success callback and a token-error callback, both parameterless.
 */
package com.talvotia.mtx.listener;

public interface CollectStoreListener {
    void onCollectStoreSuccess();
    void onCollectStoreTokenError();
}
