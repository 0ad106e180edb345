/*
 * Success hands back an EmployeeItem; the token-error callback takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.EmployeeItem;

public interface AddEmployeeListener {
    void onAddEmployeeSuccess(EmployeeItem item);
    void onAddEmployeeTokenError();
}
