/*
 * onSuccess receives a UserInfoItem; onTokenError takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.UserInfoItem;

public interface UserInfoListener {
    void onSuccess(UserInfoItem userInfoItem);
    void onTokenError();
}
