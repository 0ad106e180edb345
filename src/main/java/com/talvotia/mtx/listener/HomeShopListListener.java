/*
 * Success receives a HomeShopItem list; ReserveShopListListener reuses these method names with
 * HomeListShopItem.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.HomeShopItem;

import java.util.List;

public interface HomeShopListListener {
    void onShopListSuccess(List<HomeShopItem> list);
    void onShopListTokenError();
}
