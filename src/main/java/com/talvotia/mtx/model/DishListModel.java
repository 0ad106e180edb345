/*
 * Single method for the recommended dish list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.DishListListener;

import java.util.Map;

/**
 * 描述：获取推荐菜列表
 */
public interface DishListModel {

    void getDishList(Map<String, String> map, DishListListener listener);

}
