/*
 * Success passes income and url strings; separate exist-error and token-error callbacks follow.
 */
package com.talvotia.mtx.listener;

public interface PickupMoneyListener {
    void onPickupMoneySuccess(String income, String url);
    void onPickUpMoneyExistError();
    void onPickupMoneyTokenError();
}
