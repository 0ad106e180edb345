/*
 * Only a success callback, carrying a status string; no error path.
 */
package com.talvotia.mtx.listener;

public interface UserIsExistListener {
    void onUserIsExistSuccess(String status);
}
