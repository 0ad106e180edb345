package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.AddEmployeeListener;

import java.util.Map;

/**
 * 描述：添加员工
 */
public interface AddEmployeeModel {
    /**
     * Employee creation; parameters come as a string map and results go to the listener.
     */
    void addEmployee(Map<String, String> map, AddEmployeeListener listener);
}
