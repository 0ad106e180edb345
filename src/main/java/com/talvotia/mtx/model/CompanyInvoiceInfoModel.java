/*
 * Single method for the company invoice info request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CompanyInvoiceInfoListener;

import java.util.Map;

/**
 * 描述：获取公司发票信息
 */
public interface CompanyInvoiceInfoModel {

    void getCompanyInvoiceInfo(Map<String, String> map, CompanyInvoiceInfoListener listener);

}
