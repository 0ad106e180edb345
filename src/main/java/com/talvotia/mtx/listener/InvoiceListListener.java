/*
 * Success receives two InvoiceListItem lists, invoice and apply, plus a single totalPage count.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.InvoiceListItem;

import java.util.List;

public interface InvoiceListListener {
    void onInvoiceListSuccess(List<InvoiceListItem> invoice, List<InvoiceListItem> apply, int totalPage);
    void onInvoiceListTokenError();

}
