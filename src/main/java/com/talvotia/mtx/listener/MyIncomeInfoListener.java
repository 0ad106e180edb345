/*
 * Success receives a MyIncomeInfoItem; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.MyIncomeInfoItem;

public interface MyIncomeInfoListener {
    void onMyIncomeInfoSuccess( MyIncomeInfoItem item);
    void onMyIncomeInfoTokenError();
}
