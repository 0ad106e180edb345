/*
 * Success receives a VideoItem list and a page count named totlePage.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface ShopVideoListListener {
    void onShopVideoListSuccess(List<VideoItem> list, int totlePage);
    void onShopVideoListTokenError();
}
