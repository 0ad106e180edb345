/*
 * Success receives an IncomeHistoryItem list and a totalPage count; token error takes no
 * arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.IncomeHistoryItem;

import java.util.List;

public interface IncomenHistoryListListener {
    void onIncomenHistoryListSuccess(List<IncomeHistoryItem> list, int totalPage);
    void onIncomenHistoryListTokenError();
}
