/*
 * Success receives a ShopInfoItem; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.ShopInfoItem;

public interface ShopInfoByIdListener {
    void onShopInfoSuccess(ShopInfoItem item);
    void onShopInfoTokenError();

}
