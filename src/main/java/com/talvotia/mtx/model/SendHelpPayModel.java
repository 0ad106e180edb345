/*
 * Contract for the help-pay push call; its outcome goes to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.SendHelpPayListener;

import java.util.Map;

/**
 * 描述：推送
 */
public interface SendHelpPayModel {

    void sendHelpPay(Map<String, String> map, SendHelpPayListener listener);
}
