/*
 * Contract for fetching a shared coupon, reporting back through a ShareCouponListener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShareCouponListener;

import java.util.Map;

/**
 * 描述：获取分享优惠券
 */
public interface ShareCouponModel {

    void getShareCoupon(Map<String, String> map, ShareCouponListener listener);

}
