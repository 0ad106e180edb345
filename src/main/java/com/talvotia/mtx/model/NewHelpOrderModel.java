/*
 * Single method for the latest pay-on-behalf order: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.NewHelpOrderListener;

import java.util.Map;

/**
 * 描述：获取最新代付订单
 */
public interface NewHelpOrderModel {

    void getHelpOrderId(Map<String, String> map, NewHelpOrderListener listener);

}
