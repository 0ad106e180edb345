package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AddInvoiceListener;

import java.util.Map;

/**
 * 描述：添加发票
 */
public interface AddInvoiceModel {
    /**
     * Invoice creation; parameters come as a string map and results go to the listener.
     */
    void addInvoice(Map<String, String> map, AddInvoiceListener listener);
}
