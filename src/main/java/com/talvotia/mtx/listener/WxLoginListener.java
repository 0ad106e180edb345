/*
 * Success gives a session string; the unbound error passes openId and unionId.
 */
package com.talvotia.mtx.listener;

public interface WxLoginListener {
    void onWxLoginSuccess(String session);
    void onWxLoginUnBindError(String openId, String unionId);

}
