/*
 * Success receives a banner URL string; token error passes no arguments.
 */
package com.talvotia.mtx.listener;

public interface AdBannerListListener {
    void onAdBannerSuccess(String bannerUrl);
    void onAdBannerTokenError();
}
