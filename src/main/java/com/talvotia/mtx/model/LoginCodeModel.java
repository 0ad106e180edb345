/*
 * Single method for requesting a login code: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.LoginCodeListener;

import java.util.Map;

/**
 * 描述：获取登录验证码
 */
public interface LoginCodeModel {

    void getLoginCode(Map<String, String> map, LoginCodeListener listener);

}
