/*
 * Contract for loading a user's order list, answered through a listener callback.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.OrderListListener;

import java.util.Map;

/**
 * 描述：获取订单信息接口
 */
public interface OrderListModel {

    void getOrderList(Map<String, String> map, OrderListListener listener);

}
