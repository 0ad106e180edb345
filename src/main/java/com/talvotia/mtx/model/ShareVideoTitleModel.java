/*
 * Contract for loading the title used when sharing a video, via a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShareVideoTitleListener;

import java.util.Map;

/**
 * 描述：获取分享标题信息
 */
public interface ShareVideoTitleModel {

    void getShareVideoTitle(Map<String, String> map, ShareVideoTitleListener listener);

}
