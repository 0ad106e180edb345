/*
 * Single method for cancelling an order: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelOrderListener;

import java.util.Map;

/**
 * 描述：取消订单
 */
public interface CancelOrderModel {

    void cancelOrder(Map<String, String> map, CancelOrderListener listener);

}
