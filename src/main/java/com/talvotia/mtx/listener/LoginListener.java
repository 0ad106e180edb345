/*
 * Single callback whose success carries a session string; no error path.
 */
package com.talvotia.mtx.listener;

public interface LoginListener {
    void onLoginSuccess(String session);

}
