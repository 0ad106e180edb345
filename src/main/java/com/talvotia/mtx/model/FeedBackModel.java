package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.FeedBackListener;

import java.util.Map;

/**
 * 描述：意见反馈
 */
public interface FeedBackModel {
    /**
     * Feedback submission; parameters come as a string map and results go to the listener.
     */
    void submitFeedback(Map<String, String> map, FeedBackListener listener);
}
