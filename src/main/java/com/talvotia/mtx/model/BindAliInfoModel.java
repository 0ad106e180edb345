package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.BindAliInfoListener;

import java.util.Map;

/**
 * 描述：绑定支付宝
 */
public interface BindAliInfoModel {
    /**
     * Alipay binding; parameters come as a string map and results go to the listener.
     */
    void getBindAliInfo(Map<String, String> map, BindAliInfoListener listener);
}
