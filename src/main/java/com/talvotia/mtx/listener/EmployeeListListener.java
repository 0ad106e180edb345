/*
 * Success receives an EmployeeItem list together with totalPage; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.EmployeeItem;

import java.util.List;

public interface EmployeeListListener {
    void onEmployeeListSuccess(List<EmployeeItem> list, int totalPage);
    void onEmployeeListTokenError();

}
