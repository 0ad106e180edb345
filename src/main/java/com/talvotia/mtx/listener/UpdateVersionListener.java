/*
 * Success receives an UpdateVersionItem; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.UpdateVersionItem;

public interface UpdateVersionListener {
    void onUpdateVersionSuccess(UpdateVersionItem item);
    void onUpdateVersionTokenError();
}
