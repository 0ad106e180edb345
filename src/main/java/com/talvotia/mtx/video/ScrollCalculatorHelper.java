/*
 * Autoplays videos in a RecyclerView: once scrolling stops, it finds the first fully visible
 * player with the view id playId and schedules it to start if its vertical center lies inside the
 * screen range. onScroll must be fed first, because its count decides how many children are
 * scanned. At most one pending PlayRunnable is held in runnable and shared with the handler. A
 * start on a non-Wi-Fi network depends on a saved preference.
 */
package com.talvotia.mtx.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.talvotia.mtx.utils.ConstantUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class ScrollCalculatorHelper {
	private PlayRunnable runnable;
	private int firstVisible = 0;
	private int lastVisible = 0;
	private int visibleCount = 0;
	private int playId;
	/**
	 * rangeTop and rangeBottom are screen y coordinates (as from getLocationOnScreen) and are
	 * inclusive bounds for the player's center.
	 */
	private int rangeTop;
	private int rangeBottom;

	public ScrollCalculatorHelper(int playId, int rangeTop, int rangeBottom) {
		this.playId = playId;
		this.rangeTop = rangeTop;
		this.rangeBottom = rangeBottom;
	}

	/**
	 * Handler() binds to the looper of the thread that creates this helper, so runs are posted
	 * back to that thread.
	 */
	private Handler playHandler = new Handler();
	/**
	 * When true, the next schedule replaces a pending run even for the same player; it is reset
	 * there.
	 */
	private boolean isRefresh = false;//是否刷新过
	
	/**
	 * RecyclerView 的外部调用
	 *
	 * @param view        RecyclerView
	 * @param scrollState RecyclerView中的状态
	 */
	public void onScrollStateChanged(final RecyclerView view, int scrollState) {
		if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
			playVisibleVideo(view);
		}
	}
	
	
	

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}


	/**
	 * Only stores values; totalItemCount becomes the number of child indexes scanned, and the
	 * first two are not read elsewhere here.
	 */
	public void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount){
		this.firstVisible = firstVisibleItem;
		this.lastVisible = lastVisibleItem;
		this.visibleCount = totalItemCount;
	}
	

	/**
	 * 自动播放可见的视频
	 */
	void playVisibleVideo(RecyclerView view) {
		if(view==null){
			return;
		}
		GSYBaseVideoPlayer gsyVideoPlayer = null;
		RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
		boolean isPrepare = false;
		// getChildAt indexes attached children, so index 0 is the first laid-out row, not adapter
		// position 0.
		for (int i = 0; i < visibleCount; i++) {
			if (layoutManager.getChildAt(i) != null && layoutManager.getChildAt(i).findViewById(playId) != null) {
				gsyVideoPlayer = ((GSYBaseVideoPlayer) layoutManager.getChildAt(i).findViewById(playId));
				Rect visibilityRect = new Rect();
				gsyVideoPlayer.getLocalVisibleRect(visibilityRect);
				int height = gsyVideoPlayer.getHeight();
				// Full visibility means the local visible rect spans 0 to height; a player of
				// height 300 clipped by 50 at the top gives top 50 and is skipped.
				if ((visibilityRect.top == 0 && visibilityRect.bottom == height)) {
					// 只有状态 0 或 7 的播放器才需要重新开始播放
					isPrepare = gsyVideoPlayer.getCurrentPlayer().getCurrentState() == 0 || gsyVideoPlayer.getCurrentPlayer().getCurrentState() == 7;
					// The first fully visible player ends the scan even if its state is neither 0
					// nor 7, and then nothing is scheduled.
					break;
				}else{
					// Cleared so a partly visible player is not used after the loop.
					gsyVideoPlayer=null;
				}
			}
		}
		if(gsyVideoPlayer==null ||  !isPrepare){
			return;
		}
		// Without the refresh flag, a pending run for the same player is kept and not posted
		// again; any other pending run is cancelled. The flag is cleared only on this path.
		if (runnable != null) {
			GSYBaseVideoPlayer oldPayetr = runnable.player;
			
			if(!isRefresh ){
				if(oldPayetr==gsyVideoPlayer ){
					return;
				}
			}else isRefresh=false;
			playHandler.removeCallbacks(runnable);
			runnable=null;
		} 

		runnable = new PlayRunnable(gsyVideoPlayer);
		// A zero delay still queues the run, so the position check happens after the current
		// layout and scroll work.
		playHandler.postDelayed(runnable, 0);
	}

	private class PlayRunnable implements Runnable {
		GSYBaseVideoPlayer player;

		public PlayRunnable(GSYBaseVideoPlayer player) {
			this.player = player;
		}

		public void run() {
			// Only clears the shared slot if no newer run has replaced this one.
			if (runnable == this) {
				runnable = null;
			}
			if (player != null) {
				boolean inPosition=false;
				int[] location = new int[2] ;
				player.getLocationOnScreen(location);
				// The player's vertical center: top at y=400 with height 300 gives 550, which
				// passes a range of 200 to 800.
				int playerPo= location[1] + player.getHeight()/2;
				inPosition= playerPo >= rangeTop && playerPo <= rangeBottom;
				if (inPosition) {
					startPlayLogic(player, player.getContext());
				}
			}
		}
	}
	
	
	private void startPlayLogic(GSYBaseVideoPlayer gsyVideoPlayer, Context context) {
		
		boolean is = CommonUtil.isWifiConnected(context);
		if(is){
			gsyVideoPlayer.startPlayLogic();
		}else{
			SharedPreferences share = context.getSharedPreferences(ConstantUtil.SPS_NAME, Activity.MODE_PRIVATE);
			// The reminder defaults to true, so on mobile data all playback is paused unless the
			// saved setting is false.
			boolean isRem = share.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
			if(isRem){
				
				GSYVideoManager.onPause();
				return ;
			}
			gsyVideoPlayer.startPlayLogic();
		}
	}

}
