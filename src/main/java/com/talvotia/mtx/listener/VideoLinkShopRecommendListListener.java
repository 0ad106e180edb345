/*
 * Success receives a VideoLinkShopItem list, the same item type as the search-list listener.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoLinkShopItem;

import java.util.List;

public interface VideoLinkShopRecommendListListener {
    void onVideoLinkShopRecommendListSuccess(List<VideoLinkShopItem> list);
    void onVideoLinkShopRecommendListTokenError();

}
