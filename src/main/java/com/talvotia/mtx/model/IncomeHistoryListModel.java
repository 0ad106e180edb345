package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.IncomenHistoryListListener;

import java.util.Map;

/**
 * 描述：提现记录列表
 */
public interface IncomeHistoryListModel {
    /**
     * Withdrawal history request; parameters come as a string map and results go to the listener.
     */
    void getHistoryList(Map<String, String> map, IncomenHistoryListListener listener);
}
