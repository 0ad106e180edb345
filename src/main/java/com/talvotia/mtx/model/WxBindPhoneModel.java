/*
 * Contract for binding a phone number to a WeChat login, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.WxBindPhoneListener;

import java.util.Map;

/**
 * 描述：微信绑定手机
 */

public interface WxBindPhoneModel {

    void getWxBindPhone(Map<String, String> map, WxBindPhoneListener listener);

}
