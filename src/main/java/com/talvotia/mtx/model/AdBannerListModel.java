/*
 * Single method for the ad image request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AdBannerListListener;

import java.util.Map;

/**
 * 描述：获取广告图片
 */
public interface AdBannerListModel {

    void getAdImage(Map<String, String> map, AdBannerListListener listener);

}
