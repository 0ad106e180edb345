/*
 * Success receives an aliSign string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface AliAuthorInfoListener {
    void onAliAuthorInfoSuccess(String aliSign);
    void onAliAuthorInfoTokenError();

}
