/*
 * Single method for the nearby shop list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeShopListListener;

import java.util.Map;

/**
 * 描述：获取附近商户列表
 */
public interface HomeShopListModel {

    void getShopList(Map<String, String> map, HomeShopListListener listener);

}
