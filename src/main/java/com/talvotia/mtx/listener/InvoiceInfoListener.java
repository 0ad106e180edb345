/*
 * Success receives an InvoiceInfoItem; failure uses a plain error, not a token error.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.InvoiceInfoItem;

public interface InvoiceInfoListener {

    void onInvoiceInfoSuccess(InvoiceInfoItem item);
    void onInvoiceInfoError();
}
