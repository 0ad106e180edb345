/*
 * onSuccess receives raw JSON text; onError takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface CheckTokenListener {
    void onError();
    void onSuccess(String json);
}
