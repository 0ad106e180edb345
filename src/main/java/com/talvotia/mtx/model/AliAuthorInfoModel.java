package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AliAuthorInfoListener;

import java.util.Map;

/**
 * 描述：获取支付宝授权信息
 */
public interface AliAuthorInfoModel {
    /**
     * Alipay authorisation info request; parameters come as a string map and results go to the listener.
     */
    void getAliAuthorInfo(Map<String, String> map, AliAuthorInfoListener listener);
}
