/*
 * Success passes an orderStatus string; a plain error and a token error follow.
 */
package com.talvotia.mtx.listener;

public interface InquireOrderStatusListener {
    void onInquireOrderStatusSuccess(String orderStatus);
    void onInquireOrderStatusError();
    void  onInquireOrderStatusTokenError();

}
