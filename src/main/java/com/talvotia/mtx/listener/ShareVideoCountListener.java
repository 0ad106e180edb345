/*
 * Success hands over a url string; the token-error callback is parameterless.
 */
package com.talvotia.mtx.listener;

public interface ShareVideoCountListener {
    void onShareVideoCountSuccess(String url);
    void onShareVideoCountTokenError();
}
