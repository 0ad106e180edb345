package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ApplyCompanyListener;

import java.util.Map;

/**
 * 描述：申请团队
 */
public interface ApplyCompanyModel {
    /**
     * Company application; parameters come as a string map and results go to the listener.
     */
    void getApplyCompany(Map<String, String> map, ApplyCompanyListener listener);
}
