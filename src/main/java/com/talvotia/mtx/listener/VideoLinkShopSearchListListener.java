/*
 * Success receives a VideoLinkShopItem list, matching the recommend-list listener's type; token
 * error takes none.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoLinkShopItem;

import java.util.List;

public interface VideoLinkShopSearchListListener {
    void onVideoLinkShopSearchListSuccess(List<VideoLinkShopItem> list);
    void onVideoLinkShopSearchListTokenError();
}
