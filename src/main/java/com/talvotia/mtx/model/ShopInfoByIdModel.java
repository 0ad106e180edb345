/*
 * Contract for loading one shop's details by id, reported through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShopInfoByIdListener;

import java.util.Map;

/**
 * 描述：根据商户id获取商户详情
 */
public interface ShopInfoByIdModel {

    void getShopInfo(Map<String, String> map, ShopInfoByIdListener listener);

}
