/*
 * Success receives an IncomeFriendItem list and a totalPage int; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.IncomeFriendItem;

import java.util.List;

public interface IncomeFriendListListener {
    void onIncomeFriendListSuccess(List<IncomeFriendItem> list, int totalPage);
    void onIncomeFriendListTokenError();
}
