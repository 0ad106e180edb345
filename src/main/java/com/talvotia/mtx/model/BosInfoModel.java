package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.BosInfoListener;

import java.util.Map;

/**
 * 描述：获取百度云 BOS 上传信息
 */
public interface BosInfoModel {

    /**
     * BOS credentials and buckets; parameters come as a string map and results go to the listener.
     */
    void getBosInfo(Map<String, String> map, BosInfoListener listener);

}
