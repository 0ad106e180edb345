/*
 * Contract for updating an invoice; results arrive at an UpdateInvoiceListener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UpdateInvoiceListener;

import java.util.Map;

/**
 * 描述：更新发票
 */
public interface UpdateInvoiceModel {

    void updateInvoice(Map<String, String> map, UpdateInvoiceListener listener);
}
