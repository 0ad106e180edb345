/*
 * Contract for loading share titles and tags, answered through a listener callback.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ShareMarkInfoListener;

import java.util.Map;

/**
 * 描述：获取分享标题和标签信息
 */
public interface ShareMarkInfoModel {

    void getShareMarkInfo(Map<String, String> map, ShareMarkInfoListener listener);

}
