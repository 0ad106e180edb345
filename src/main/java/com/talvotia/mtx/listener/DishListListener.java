/*
 * Success receives a DishItem list; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.DishItem;

import java.util.List;

public interface DishListListener {
    void onDishListSuccess(List<DishItem> list);
    void onDishListTokenError();
}
