/*
 * Contract for loading user information, reported through a UserInfoListener callback.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UserInfoListener;

import java.util.Map;

/**
 * 描述：获取用户信息接口
 */
public interface UserInfoModel {

    void getUserInfo(Map<String, String> map, UserInfoListener listener);

}
