/*
 * Contract for paying an order; the outcome goes to a PayOrderListener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.PayOrderListener;

import java.util.Map;

/**
 * 描述：支付订单信息
 */
public interface PayOrderModel {

    void getPayOrder(Map<String, String> map, PayOrderListener listener);

}
