/*
 * Contract for the share-count call on videos, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShareVideoCountListener;

import java.util.Map;

/**
 * 描述：获取分享数量信息
 */
public interface ShareVideoCountModel {

    void shareVideoCount(Map<String, String> map, ShareVideoCountListener listener);

}
