package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.DeleteEmployeeListener;

import java.util.Map;

/**
 * 描述：删除员工
 */
public interface DeleteEmployeeModel {
    /**
     * Employee deletion; parameters come as a string map and results go to the listener.
     */
    void deleteEmployee(Map<String, String> map, DeleteEmployeeListener listener);
}
