/*
 * Two argument-free callbacks, one for success and one for token error.
 */
package com.talvotia.mtx.listener;

public interface ApplyCompanyListener {
    void onApplyCompanySuccess();
    void onApplyCompanyTokenError();
}
