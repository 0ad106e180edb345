package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CollectShopListListener;

import java.util.Map;

/**
 * 描述：收藏的商户列表
 */
public interface CollectShopListModel {
    /**
     * Collected shops request; parameters come as a string map and results go to the listener.
     */
    void getCollectList(Map<String, String> map, CollectShopListListener listener);
}
