/*
 * Single method for the cancel-order menu request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelMenuListListener;

import java.util.Map;

/**
 * 描述：取消订单菜单
 */
public interface CancelMenuListModel {

    void cancelMenuList(Map<String, String> map, CancelMenuListListener listener);

}
