/*
 * Success delivers a single CompanyInvoiceInfoItem; the token-error callback takes no arguments at
 * all.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.CompanyInvoiceInfoItem;

public interface CompanyInvoiceInfoListener {
    void onCompanyInvoiceInfoSuccess(CompanyInvoiceInfoItem companyInvoiceInfoItem);
    void onCompanyInvoiceInfoTokenError();
}
