/*
 * Success delivers three values at once: an OrderInfoItem, a MenuRightItem list and the shopName
 * string.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.domain.OrderInfoItem;

import java.util.List;

public interface OrderInfoListener {
    void  onOrderInfoSuccess(OrderInfoItem orderInfoItem, List<MenuRightItem> menuList, String shopName);
    void onOrderInfoTokenError();
}
