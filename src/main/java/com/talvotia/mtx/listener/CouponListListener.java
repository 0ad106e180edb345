/*
 * Success receives a CouponItem list; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.CouponItem;

import java.util.List;

public interface CouponListListener {
    void onCouponListSuccess(List<CouponItem> list);
    void onCouponListTokenError();
}
