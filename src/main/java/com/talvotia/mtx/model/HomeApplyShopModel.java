/*
 * Single method for submitting a seat reservation: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeApplyShopListener;

import java.util.Map;

/**
 * 描述：提交订座申请
 */
public interface HomeApplyShopModel {

    void getApplyShop(Map<String, String> map, HomeApplyShopListener listener);

}
