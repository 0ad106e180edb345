/*
 * Contract for loading a shop's video list, with results passed to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShopVideoListListener;

import java.util.Map;

/**
 * 描述：获取商户视频列表
 */
public interface ShopVideoListModel {

    void getVideoList(Map<String, String> map, ShopVideoListListener listener);

}
