/*
 * Contract for searching shops that a video can be linked to, with results sent to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.VideoLinkShopSearchListListener;

import java.util.Map;

/**
 * 描述：视频关联店铺搜索列表
 */
public interface VideoLinkShopSearchListModel {

    void getSearchList(Map<String, String> map, VideoLinkShopSearchListListener listener);

}
