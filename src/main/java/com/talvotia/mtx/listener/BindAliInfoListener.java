/*
 * Success receives a ThirdLoginInfoItem; token error is signalled with no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.ThirdLoginInfoItem;

public interface BindAliInfoListener {
    void onBindAliInfoSuccess(ThirdLoginInfoItem thirdLoginInfoItem);
    void onBindAliInfoTokenError();

}
