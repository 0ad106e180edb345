/*
 * Contract for WeChat login; parameters go in a string map and results to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.WxLoginListener;

import java.util.Map;

/**
 * 描述：微信登录
 */
public interface WxLoginModel {

    void getWxLogin(Map<String, String> map, WxLoginListener listener);

}
