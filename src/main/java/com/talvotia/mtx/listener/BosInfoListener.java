package com.talvotia.mtx.listener;

public interface BosInfoListener {
    /**
     * All four values are Strings, so swapping appId, AK, SK or filepath still compiles.
     */
    void onBosInfoSuccess(String appId, String AK, String SK,String filepath);
    void onBosInfoTokenError();

}
