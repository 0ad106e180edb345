/*
 * Single method for the usable coupon list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CouponListListener;

import java.util.Map;

/**
 * 描述：获取可用优惠券列表
 */
public interface CouponListModel {

    void getCouponList(Map<String, String> map, CouponListListener listener);

}
