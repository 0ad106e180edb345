/*
 * Single method for the invoice title list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.InvoiceListListener;

import java.util.Map;

/**
 * 描述：获取发票抬头列表
 */
public interface InvoiceListModel {

    void getInvoiceList(Map<String, String> map, InvoiceListListener listener);

}
