package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.ActionListListener;

import java.util.Map;

/**
 * 描述：活动列表
 */
public interface ActionListModel {
    /**
     * Campaign list request; parameters come as a string map and results go to the listener.
     */
    void getActionList(Map<String, String> map, ActionListListener listener);
}
