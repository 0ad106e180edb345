/*
 * Success receives an ActionItem list; token error carries no data.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.ActionItem;

import java.util.List;

public interface ActionListListener {
    void onActionListSuccess(List<ActionItem> list);
    void onActionListTokenError();

}
