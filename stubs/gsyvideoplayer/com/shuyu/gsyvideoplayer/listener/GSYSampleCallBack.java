/*
 * Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served by any registry here): the player's
 * callback with empty defaults; objects[0] is the title, objects[1] the player.
 */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
