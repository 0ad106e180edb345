/*
 * Single method for removing a shop from favourites: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelShopCollectListener;

import java.util.Map;

/**
 * 描述：取消收藏店铺
 */
public interface CancelShopCollectModel {

    void cancelCollect(Map<String, String> map, CancelShopCollectListener listener);

}
