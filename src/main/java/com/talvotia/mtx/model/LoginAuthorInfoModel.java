package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.LoginAuthorInfoListener;

import java.util.Map;

/**
 * 描述：获取绑定的第三方账号
 */
public interface LoginAuthorInfoModel {
    /**
     * Bound third-party accounts request; parameters come as a string map and results go to the listener.
     */
    void getLoginAuthorInfo(Map<String, String> map, LoginAuthorInfoListener listener);
}
