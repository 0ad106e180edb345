/*
 * Single method for the daily red packet request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.EveryDayCouponListener;

import java.util.Map;

/**
 * 描述：获取每日红包
 */
public interface EveryDayCouponModel {

    void getEveryDayCoupon(Map<String, String> map, EveryDayCouponListener listener);

}
