/*
 * Success hands back an EmployeeItem; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.EmployeeItem;

public interface UpdateEmployeeListener {
    void onUpdateEmployeeSuccess(EmployeeItem item);
    void onUpdateEmployeeTokenError();
}
