/*
 * Generic onSuccess and onTokenError names, both declared without parameters.
 */
package com.talvotia.mtx.listener;

public interface FeedBackListener {
    void onSuccess();
    void onTokenError();
}
