/*
 * Success passes back a code string; token error takes no arguments.
 */
package com.talvotia.mtx.listener;

public interface AddVideoCommentListener {
    void onAddVideoCommentSuccess(String code);
    void onAddVideoCommentTokenError();

}
