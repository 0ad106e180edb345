/*
 * Success receives five strings: status, url, resultText, resultUrl and tel.
 */
package com.talvotia.mtx.listener;

public interface HomeReserveStatusListener {
    void onReserveStatusSuccess(String status, String url, String resultText, String resultUrl, String tel);
    void onReserveStatusTokenError();

}
