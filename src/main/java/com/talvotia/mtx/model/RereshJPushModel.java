/*
 * Contract for refreshing the JPush state; it takes parameters but gets no callback.
 */
package com.talvotia.mtx.model;

import java.util.Map;

/**
 * 描述：刷新极光推送
 */
public interface RereshJPushModel {

    void refreshJPush(Map<String, String> map);

}
