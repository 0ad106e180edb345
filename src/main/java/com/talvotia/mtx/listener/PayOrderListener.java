/*
 * Three outcomes: success with a payInfo string, plain error, and token error.
 */
package com.talvotia.mtx.listener;

public interface PayOrderListener {
    void onPayOrderSuccess(String payInfo);
    void onPayOrderError();
    void  onPayOrderTokenErrror();
}
