package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.MyIncomeInfoListener;

import java.util.Map;

/**
 * 描述：我的收益信息
 */
public interface MyIncomeInfoModel {
    /**
     * Earnings info request; parameters come as a string map and results go to the listener.
     */
    void getIncomeInfo(Map<String, String> map, MyIncomeInfoListener listener);
}
