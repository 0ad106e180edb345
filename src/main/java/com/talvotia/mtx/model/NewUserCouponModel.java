/*
 * Contract for requesting a new user's coupon, with results delivered to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.NewUserCouponListener;

import java.util.Map;

/**
 * 描述：获取新用户券
 */
public interface NewUserCouponModel {

    void getNewUserCoupon(Map<String, String> map, NewUserCouponListener listener);

}
