/*
 * Contract for loading the shops a user has reservations with, via a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ReserveShopListListener;

import java.util.Map;

/**
 * 描述：获取用户预约商户信息
 */
public interface ReserveShopListModel {

    void getShopList(Map<String, String> map, ReserveShopListListener listener);

}
