/*
 * A url string comes with success; token error has no parameters.
 */
package com.talvotia.mtx.listener;

public interface ShareCouponListener {

    void onShareCouponSuccess(String url);
    void onShareCouponTokenError();
}
