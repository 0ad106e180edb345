/*
 * Success receives a CouponItem list; token error takes no arguments at all.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.CouponItem;

import java.util.List;

public interface NewUserCouponListener {
    void onNewUserCouponSuccess(List<CouponItem> list);
    void onNewUserCouponTokenError();
}
