/*
 * Contract for checking whether a user exists, answered through a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UserIsExistListener;

import java.util.Map;

/**
 * 描述：判断用户信息是否存在
 */

public interface UserIsExistModel {

    void userIsExist(Map<String, String> map, UserIsExistListener listener);

}
