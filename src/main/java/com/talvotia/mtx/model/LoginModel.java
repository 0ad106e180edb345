/*
 * Single method for phone and code login: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.LoginListener;

import java.util.Map;

/**
 * 描述：手机号验证码登录
 */
public interface LoginModel {

    void getLogin(Map<String, String> map, LoginListener listener);

}
