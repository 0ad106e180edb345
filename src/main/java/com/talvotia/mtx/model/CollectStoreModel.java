/*
 * Single method for adding a shop to favourites: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CollectStoreListener;

import java.util.Map;

/**
 * 描述：收藏店铺
 */
public interface CollectStoreModel {

    void collectStore(Map<String, String> map, CollectStoreListener listener);

}
