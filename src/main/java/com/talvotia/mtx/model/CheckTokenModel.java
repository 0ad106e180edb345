/*
 * Single method for checking the user token: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CheckTokenListener;

import java.util.Map;

/**
 * 描述：校验用户 token
 */
public interface CheckTokenModel {

    void getCheckToken(Map<String, String> map, CheckTokenListener listener);

}
