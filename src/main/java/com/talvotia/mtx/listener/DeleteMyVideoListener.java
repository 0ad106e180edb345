/*
 * Success and token error are each reported through a parameterless method.
 */
package com.talvotia.mtx.listener;

public interface DeleteMyVideoListener {
    void onDeleteMyVideoSuccess();
    void onDeleteMyVideoTokenError();
}
