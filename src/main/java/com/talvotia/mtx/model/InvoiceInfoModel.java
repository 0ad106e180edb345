package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.InvoiceInfoListener;

import java.util.Map;

/**
 * 描述：发票详情
 */
public interface InvoiceInfoModel {
    /**
     * Invoice detail request; parameters come as a string map and results go to the listener.
     */
    void getInvoiceInfo(Map<String, String> map, InvoiceInfoListener listener);
}
