/*
 * Three outcomes: success with status and shopId, a plain error, token error.
 */
package com.talvotia.mtx.listener;

public interface HomeApplyShopListener {
    void onApplyShopSuccess(String status, String shopId );
    void onApplyShopError();
    void  onApplyShopTokenError();

}
