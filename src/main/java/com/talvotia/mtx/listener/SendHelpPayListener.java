/*
 * Success and token error, each reported by a parameterless callback method.
 */
package com.talvotia.mtx.listener;

public interface SendHelpPayListener {
    void onSendHelpPaySuccess();
    void onSendHelpPayTokenError();
}
