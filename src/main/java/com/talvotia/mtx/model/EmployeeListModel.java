package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.EmployeeListListener;

import java.util.Map;

/**
 * 描述：员工列表
 */
public interface EmployeeListModel {
    /**
     * Employee list request; parameters come as a string map and results go to the listener.
     */
    void getEmployeeList(Map<String, String> map, EmployeeListListener listener);
}
