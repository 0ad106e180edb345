/*
 * Contract for loading a shop's menu, delivered to a ShopMenuListListener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShopMenuListListener;

import java.util.Map;

/**
 * 描述：商户菜单
 */
public interface ShopMenuListModel {

    void getShopMenuList(Map<String, String> map, ShopMenuListListener listener);

}
