/*
 * Contract for loading notice information; parameters arrive as a string map.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.NoticeInfoListener;

import java.util.Map;

/**
 * 描述：获取通知信息
 */
public interface NoticeInfoModel {

    void getNoticeInfo(Map<String, String> map, NoticeInfoListener listener);

}
