/*
 * Contract for loading recommended shops that a video can be linked to, delivered through a
 * listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.VideoLinkShopRecommendListListener;

import java.util.Map;

/**
 * 描述：视频关联店铺推荐列表
 */
public interface VideoLinkShopRecommendListModel {

    void getRecommendList(Map<String, String> map, VideoLinkShopRecommendListListener listener);

}
