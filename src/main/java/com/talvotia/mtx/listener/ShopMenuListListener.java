/*
 * Success delivers two lists together, MenuLeftItem and MenuRightItem entries; token error takes
 * no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.MenuLeftItem;
import com.talvotia.mtx.domain.MenuRightItem;

import java.util.List;

public interface ShopMenuListListener {
    void onShopMenuListSuccess(List<MenuLeftItem> leftList, List<MenuRightItem> rightList);
    void onShopMenuListTokenError();

}
