/*
 * Declares only a success callback; no error callback exists on it.
 */
package com.talvotia.mtx.listener;

public interface LoginCodeListener {
    void onLoginCodeSuccess();

}
