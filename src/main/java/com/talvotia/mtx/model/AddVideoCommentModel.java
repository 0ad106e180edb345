/*
 * Single method for posting a video comment: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AddVideoCommentListener;

import java.util.Map;

/**
 * 描述：添加视频评论
 */
public interface AddVideoCommentModel {

    void addVideoComment(Map<String, String> map, AddVideoCommentListener listener);

}
