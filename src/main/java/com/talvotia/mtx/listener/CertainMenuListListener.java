/*
 * Success and token-error callbacks are declared, both without parameters.
 */
package com.talvotia.mtx.listener;

public interface CertainMenuListListener {
    void onCertainMenuListSuccess();
    void onCertainMenuListTokenError();

}
