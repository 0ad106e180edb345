package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.IncomeFriendListListener;

import java.util.Map;

/**
 * 描述：邀请的好友列表
 */
public interface IncomeFriendListModel {
    /**
     * Invited friends request; parameters come as a string map and results go to the listener.
     */
    void getFriendList(Map<String, String> map, IncomeFriendListListener listener);
}
