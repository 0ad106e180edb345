/*
 * Contract for loading shops the user has claimed, delivered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UserAcceptShopListener;

import java.util.Map;

/**
 * 描述：获取用户领取商户
 */
public interface UserAcceptShopModel {

    void getAcceptShop(Map<String, String> map, UserAcceptShopListener listener);

}
