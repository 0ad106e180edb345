/*
 * Contract for updating an employee record, reporting the outcome to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UpdateEmployeeListener;

import java.util.Map;

/**
 * 描述：更新员工
 */
public interface UpdateEmployeeModel {

    void updateEmployee(Map<String, String> map, UpdateEmployeeListener listener);
}
