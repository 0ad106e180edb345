/*
 * Parameterless callbacks mark either success or a token error.
 */
package com.talvotia.mtx.listener;

public interface UpdateUserInfoListener {
    void onUpdateUserInfoSuccess();
    void onUpdateUserInfoTokenError();
}
