/*
 * Single method, submitMenuList, for submitting the order menu: string map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CertainMenuListListener;

import java.util.Map;

/**
 * 描述：提交订单菜单
 */
public interface CertainMenuListModel {

    void submitMenuList(Map<String, String> map, CertainMenuListListener listener);

}
