/*
 * Single method for a map shop summary: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeShopInfoListener;

import java.util.Map;

/**
 * 描述：获取地图上商户简介
 */
public interface HomeShopInfoModel {

    void getShopInfo(Map<String, String> map, HomeShopInfoListener listener);

}
