/*
 * Success receives a VideoCommentItem list with the page as a String, not an int.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.VideoCommentItem;

import java.util.List;

public interface VideoCommentListListener {
    void onVideoCommentListSuccess(List<VideoCommentItem> list, String page);
    void onVideoCommentListTokenError();
}
