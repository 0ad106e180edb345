/*
 * Single method for cancelling a pay-on-behalf order: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelHelpOrderListener;

import java.util.Map;

/**
 * 描述：取消代付订单
 */
public interface CancelHelpOrderModel {

    void cancelHelpOrder(Map<String, String> map, CancelHelpOrderListener listener);

}
