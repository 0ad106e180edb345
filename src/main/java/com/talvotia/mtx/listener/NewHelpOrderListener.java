/*
 * Success receives one string named ojbk; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface NewHelpOrderListener {
    void onHelpPayOrderSuccess(String ojbk);
    void onHelpPayOrderTokenError();

}
