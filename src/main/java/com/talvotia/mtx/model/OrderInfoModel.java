/*
 * Contract for loading one order's details, reported through an OrderInfoListener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.OrderInfoListener;

import java.util.Map;

/**
 * 描述：获取订单详细信息接口
 */
public interface OrderInfoModel {

    void getOrderInfo(Map<String, String> map, OrderInfoListener listener);

}
