/*
 * Success receives an OrderListItem list and totalPage; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.OrderListItem;

import java.util.List;

public interface OrderListListener {
    void onOrderListSuccess(List<OrderListItem> list, int totalPage);
    void onOrderListTokenError();
}
