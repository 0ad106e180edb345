/*
 * Both the success and token-error callbacks are declared without parameters.
 */
package com.talvotia.mtx.listener;

public interface UpdateInvoiceListener {
    void onUpdateInvoiceSuccess();
    void onUpdateInvoiceTokenError();
}
