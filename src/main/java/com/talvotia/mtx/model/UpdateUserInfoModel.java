/*
 * Contract for changing the user's name, with the outcome sent to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UpdateUserInfoListener;

import java.util.Map;

/**
 * 描述：更新用户名字
 */
public interface UpdateUserInfoModel {

    void updateUserName(Map<String, String> map, UpdateUserInfoListener listener);

}
