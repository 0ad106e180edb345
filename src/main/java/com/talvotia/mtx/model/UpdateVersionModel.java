/*
 * Contract for the app version-update check, answered through an UpdateVersionListener callback.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.UpdateVersionListener;

import java.util.Map;

/**
 * 描述：版本更新
 */
public interface UpdateVersionModel {

    void updateVirsion(Map<String, String> map, UpdateVersionListener listener);

}
