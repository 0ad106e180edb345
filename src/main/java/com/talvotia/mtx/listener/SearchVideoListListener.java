/*
 * Callbacks through which the video search model reports a parsed result page or a token
 * rejection.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoItem;

import java.util.List;

public interface SearchVideoListListener {

    //成功
    void onSearchVideoListSuccess(List<VideoItem> Videos, int current_page, int perPage);

    //token错误（过期、被顶等原因）
    void onSearchVideoListTokenError();

}
