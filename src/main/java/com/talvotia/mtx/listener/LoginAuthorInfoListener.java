/*
 * Success receives a ThirdLoginInfoItem list; the token-error callback takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.ThirdLoginInfoItem;

import java.util.List;

public interface LoginAuthorInfoListener {
    void onLoginAuthorInfoSuccess(List< ThirdLoginInfoItem> list);
    void onLoginAuthorInfoTokenError();

}
