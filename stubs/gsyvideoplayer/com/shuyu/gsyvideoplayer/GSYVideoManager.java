/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (not served by any registry here): the one shared
 * manager; it keeps the player options and the player playing now, which it pauses, resumes and
 * releases. Starting another player stops the one before.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.List;

public class GSYVideoManager {

    private static GSYVideoManager manager;

    private List<VideoOptionModel> optionModelList;
    private boolean needMute;
    private GSYBaseVideoPlayer player;

    public static synchronized GSYVideoManager instance() {
        if (manager == null) {
            manager = new GSYVideoManager();
        }
        return manager;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /** Nothing is cached by this stand-in, so there is nothing to clear. */
    public void clearAllDefaultCache(Context context) {
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    /** The player that starts now; the one before is stopped. */
    public void setPlayer(GSYBaseVideoPlayer p) {
        if (player != null && player != p) {
            player.release();
        }
        player = p;
    }

    public static void onPause() {
        GSYBaseVideoPlayer p = instance().player;
        if (p != null) {
            p.onVideoPause();
        }
    }

    public static void onResume() {
        GSYBaseVideoPlayer p = instance().player;
        if (p != null) {
            p.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer p = instance().player;
        if (p != null) {
            p.release();
            instance().player = null;
        }
    }
}
