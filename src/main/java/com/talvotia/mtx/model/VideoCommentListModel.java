/*
 * Contract for loading a video's comment list, with results passed to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.VideoCommentListListener;

import java.util.Map;

/**
 * 描述：获取视频评论列表
 */

public interface VideoCommentListModel {

    void getVideoCommentList(Map<String, String> map, VideoCommentListListener listener);

}
