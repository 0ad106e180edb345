package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.DeleteInvoiceListener;

import java.util.Map;

/**
 * 描述：删除发票
 */
public interface DeleteInvoiceModel {
    /**
     * Invoice deletion; parameters come as a string map and results go to the listener.
     */
    void deleteInvoice(Map<String, String> map, DeleteInvoiceListener listener);
}
