/*
 * Callbacks use getShopinfo names; success carries a single HomeShopInfoItem.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.HomeShopInfoItem;

public interface HomeShopInfoListener {
    void getShopinfoSuccess(HomeShopInfoItem item);
    void getShopinfoTokenError();
}
