/*
 * Success receives a CouponItem list, the same shape as CouponListListener; token error bare.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.CouponItem;

import java.util.List;

public interface EveryDayCouponListener {
    void onEveryDayCouponSuccess(List<CouponItem> list);
    void onEveryDayCouponTokenError();
}
