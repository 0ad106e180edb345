/*
 * Success receives a CollectStoreItem list with a totalPage count; token error is bare.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.CollectStoreItem;

import java.util.List;

public interface CollectShopListListener {
    void onCollectListSuccess(List<CollectStoreItem> list, int totalPage);
    void onCollectListTokenError();
}
