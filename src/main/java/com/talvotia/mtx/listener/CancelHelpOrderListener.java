/*
 * Two argument-free callbacks signal success or a token error respectively.
 */
package com.talvotia.mtx.listener;

public interface CancelHelpOrderListener {
    void onCancelHelpOrderSuccess();
    void onCancelHelpOrderTokenError();
}
