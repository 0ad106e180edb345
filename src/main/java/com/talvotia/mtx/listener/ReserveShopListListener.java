/*
 * Success receives a HomeListShopItem list; method names match HomeShopListListener's callbacks.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.HomeListShopItem;

import java.util.List;

public interface ReserveShopListListener {
    void onShopListSuccess(List<HomeListShopItem> list);
    void onShopListTokenError();
}
