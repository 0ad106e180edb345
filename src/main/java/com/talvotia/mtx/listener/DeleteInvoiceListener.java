/*
 * Argument-free callbacks for the success case and the token-error case.
 */
package com.talvotia.mtx.listener;

public interface DeleteInvoiceListener {
    void onDeleteInvoiceSuccess();
    void onDeleteInvoiceTokenError();
}
