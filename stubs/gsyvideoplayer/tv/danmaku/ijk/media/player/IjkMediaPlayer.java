/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served by any registry here): the option
 * categories the player options name.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
}
