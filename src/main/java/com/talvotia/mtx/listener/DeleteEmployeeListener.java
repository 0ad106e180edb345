/*
 * Success receives a msg string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface DeleteEmployeeListener {
    void onDeleteEmployeeSuccess(String msg);
    void onDeleteEmployeeTokenError();
}
