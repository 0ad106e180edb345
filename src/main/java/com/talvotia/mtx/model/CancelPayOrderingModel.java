/*
 * Single method for cancelling an in-progress payment: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelPayOrderingListener;

import java.util.Map;

/**
 * 描述：取消正在支付的订单
 */
public interface CancelPayOrderingModel {

    void cancelPayOrdering(Map<String, String> map, CancelPayOrderingListener listener);

}
