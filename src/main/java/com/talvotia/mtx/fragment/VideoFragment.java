/*
 * A vertical, page-snapping video feed that fetches pages of videos, plays the item laid out first
 * and lets the user collect, comment on and share the current video. Taps in list items arrive as
 * EventBus messages, become request maps for the model objects, and come back through the listener
 * callbacks this fragment implements, which patch list_videos and notify the adapter. The field
 * currentPos is the shared cursor: snapping and idle scrolling write it, and the event handlers
 * and callbacks read it, mostly behind a bounds check against list_videos. Autoplay needs the
 * fragment to be visible and resumed, and off wifi it also needs the wifi-reminder preference to
 * be off.
 */
package com.talvotia.mtx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.activity.ShopVideoListActivity;
import com.talvotia.mtx.activity.TouristInfoActivity;
import com.talvotia.mtx.adapter.VideoCommentListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoCommentItem;
import com.talvotia.mtx.domain.VideoInfoCountItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.AddVideoCommentListener;
import com.talvotia.mtx.listener.AllVideoListListener;
import com.talvotia.mtx.listener.CancelVideoCollectListener;
import com.talvotia.mtx.listener.CollectVideoListener;
import com.talvotia.mtx.listener.ShareVideoCountListener;
import com.talvotia.mtx.listener.VideoCommentListListener;
import com.talvotia.mtx.listener.VideoInfoCountListener;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.AddVideoCommentModel;
import com.talvotia.mtx.model.AllVideoListModel;
import com.talvotia.mtx.model.CancelVideoCollectModel;
import com.talvotia.mtx.model.CollectVideoModel;
import com.talvotia.mtx.model.ShareVideoCountModel;
import com.talvotia.mtx.model.VideoCommentListModel;
import com.talvotia.mtx.model.VideoInfoCountModel;
import com.talvotia.mtx.model.VideoInfoModel;
import com.talvotia.mtx.model.impl.AddVideoCommentModelImpl;
import com.talvotia.mtx.model.impl.AllVideoListModelImpl;
import com.talvotia.mtx.model.impl.CancelVideoCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectVideoModelImpl;
import com.talvotia.mtx.model.impl.ShareVideoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoCommentListModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.video.RecyclerNormalAdapter;
import com.talvotia.mtx.video.ScrollCalculatorHelper;
import com.talvotia.mtx.view.MySimpleCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the callback target for all eight models, so every request passes this as its listener
 * and each reply lands in one of the success or token-error methods below.
 */
public class VideoFragment extends BaseFragment implements AddVideoCommentListener, AllVideoListListener, CancelVideoCollectListener, CollectVideoListener, ShareVideoCountListener, VideoCommentListListener, VideoInfoCountListener, VideoInfoListener {

	private RefreshLayout refreshLayout;
	private RecyclerView rv_lists, rv_commentList;
	private LinearLayout ll_loading;
	private ImageView iv_none;
	private TextView tv_none;
	private LinearLayoutManager linearLayoutManager;
	private RecyclerNormalAdapter videoAdapter;
	private ScrollCalculatorHelper scrollCalculatorHelper;
	private EditText et_comment;
	private PopupWindow commentPopupWindow;
	private TextView tv_commentCountTitle;
	/**
	 * Set just before the scroll listener is added, so the first onScrolled call forces one
	 * idle-state pass and the helper can pick the first video without a fling.
	 */
	private boolean isFirst;

	/**
	 * Mirrors onHiddenChanged. onResume and the homevideo_hidden event start playback only while
	 * this is true.
	 */
	private boolean isVisiable = true;
	/**
	 * One-based page number for the next list request. It is reset to 1 on refresh, on list loop
	 * or on a token change, raised by one on load-more, and then overwritten by the page the
	 * server reports.
	 */
	private int currentPage = 1;
	/**
	 * Sent as perPage. A reply with exactly this many items counts as a full page, and any shorter
	 * reply sets isListLoop so that the next request starts again at page 1.
	 */
	private final int PAGECOUNT = 30;
	/**
	 * Backing list handed to videoAdapter both in its constructor and through setListData, so
	 * changes here must be followed by an adapter notify call.
	 */
	private List<VideoItem> list_videos;
	/**
	 * The token is an empty string when no user is logged in, and onResume compares it with the
	 * stored value to detect a login or logout. Latitude and longitude are re-read only on
	 * pull-to-refresh.
	 */
	private String userToken, latitude, longitude;
	private AllVideoListModel allVideoListModel;
	/**
	 * isRefresh and isLoadMore record which gesture started the pending list request and are
	 * cleared when that gesture is finished. isVideoTextMesure makes the first video's size reach
	 * setVideoType once per data set. isInitVideoData allows one extra fetch when only one video
	 * came back. isLoginStatus forces a full redraw after a token change.
	 */
	private boolean isRefresh = false, isLoadMore = false, isResume = false, isLoginStatus = false, isListLoop = false, isVideoTextMesure = true, isInitVideoData = true;
	private CollectVideoModel collectVideoModel;
	private CancelVideoCollectModel cancelVideoCollectModel;
	private VideoCommentListModel videoCommentListModel;
	private AddVideoCommentModel addVideoCommentModel;
	/**
	 * Reused by every comment popup. It is cleared and refilled on each comment-list reply.
	 */
	private List<VideoCommentItem> list_comments;
	private VideoCommentListAdapter videoCommentListAdapter;
	private VideoInfoCountModel videoInfoCountModel;
	private VideoInfoModel videoInfoModel;
	private ShareVideoCountModel shareVideoCountModel;
	/**
	 * Count hint taken from the comment event and shown in the popup title when the popup opens.
	 */
	private String videoCommentCount;
	/**
	 * Set by the homevideo_hidden event. While it is true, onResume neither sets isResume nor
	 * starts playback.
	 */
	private boolean isHomeVideoHidden = false;
	/**
	 * Adapter index of the video treated as current. PagerSnapHelper can report
	 * RecyclerView.NO_POSITION (-1), which is why readers check the range first.
	 */
	private int currentPos = 0;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// The token, location, models and both lists are set up before initView because initView
		// calls initData, which reads all of them.
		super.onCreateContent(savedInstanceState);
		setContentView(R.layout.fragment_video);

		// ijkplayer options: category 4 = player, 1 = format
		List<VideoOptionModel> list = new ArrayList<>();
		list.add(new VideoOptionModel(4, "packet-buffering", 0));
		list.add(new VideoOptionModel(1, "infbuf", 1));
		list.add(new VideoOptionModel(1, "timeout", 20000));
		GSYVideoManager.instance().setOptionModelList(list);
		// Player options are set on the shared manager before any item player is created, so they
		// apply to every video in the feed.
		GSYVideoManager.instance().clearAllDefaultCache(getContext());

		SharedPreferences userSps = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
		// An empty default means not logged in. addVideoComment uses a blank token to send the
		// user to login instead.
		userToken = userSps.getString(ConstantUtil.SPS_TOKEN, "");

		SharedPreferences locSps = getContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
		latitude = locSps.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
		longitude = locSps.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

		allVideoListModel = new AllVideoListModelImpl();
		collectVideoModel = new CollectVideoModelImpl();
		cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
		videoCommentListModel = new VideoCommentListModelImpl();
		addVideoCommentModel = new AddVideoCommentModelImpl();
		videoInfoCountModel = new VideoInfoCountModelImpl();
		videoInfoModel = new VideoInfoModelImpl();
		shareVideoCountModel = new ShareVideoCountModelImpl();

		// Must exist before initView, because the adapter is built around this same list instance.
		list_videos = new ArrayList<>();
		list_comments = new ArrayList<>();

		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the fragment returns to the foreground, but unregistering
		// happens only in onDestroy. Registering the same subscriber twice makes EventBus throw,
		// so the check is required.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEventMainThread(EventItem ei) {
		// Whether to cancel or add is decided from the collect flag of the item at currentPos, as
		// the string "true", not from anything in the event.
		if (ei.getMsg().equals("videolist_collect")) {
			if (isResume) {
				if (UIUtils.isNetworkAvailable()) {
					ei.getPos();
					String relateId = ei.getId();
					Map<String, String> map = new HashMap<>();
					map.put("userToken", userToken);
					map.put("relateID", relateId);
					if ((currentPos < list_videos.size()) && (currentPos >= 0)) {
						if (list_videos.get(currentPos).getCollect().equals("true")) {
							cancelVideoCollectModel.cancelVideoCollect(map, this);
						} else {
							collectVideoModel.collectVideo(map, this);
						}
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
			}
		} else if (ei.getMsg().equals("videolist_comment")) {
			if (isResume) {
				if (UIUtils.isNetworkAvailable()) {
					// The popup is not opened here. It opens in onVideoCommentListSuccess once the
					// list arrives, with this hint as its title count.
					videoCommentCount = ei.getHint();
					String relateId = ei.getId();
					Map<String, String> map = new HashMap<>();
					map.put("userToken", userToken);
					map.put("relateID", relateId);
					videoCommentListModel.getVideoCommentList(map, this);
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
			}
		} else if (ei.getMsg().equals("videolist_share") && isResume) {
			if (UIUtils.isNetworkAvailable()) {
				String relateId = ei.getId();
				Map<String, String> map = new HashMap<>();
				map.put("relateID", relateId);
				shareVideoCountModel.shareVideoCount(map, this);
			} else {
				UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
			}
		} else if (ei.getMsg().equals("shopVideoList_back")) {
			videoPlay();
		} else if (ei.getMsg().equals("homevideo_hidden")) {
			// The id carries "true" to pause. Any other value resumes the fragment and replays
			// under the same wifi rule as onResume.
			if (ei.getId().equals("true")) {
				isHomeVideoHidden = true;
				videoPause();
			} else {
				isHomeVideoHidden = false;
				isResume = true;
				if (isVisiable) {
					if (UIUtils.isWifiNet()) {
						videoPlay();
					} else {
						SharedPreferences sps = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
						boolean wifiRemind = sps.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
						if (!wifiRemind) {
							videoPlay();
						}
					}
				}
			}
		}
	}

	/**
	 * On wifi playback always starts. Off wifi the reminder preference, which defaults to true,
	 * pauses the first laid-out video instead, so autoplay on mobile data needs the user to have
	 * switched the reminder off.
	 */
	private void startPlayLogic(GSYBaseVideoPlayer videoPlayer, Context context) {
		if (CommonUtil.isWifiConnected(context)) {
			videoPlayer.startPlayLogic();
		} else {
			SharedPreferences sp = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
			boolean wifiRemind = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
			if (wifiRemind) {
				videoPause();
			} else {
				videoPlayer.startPlayLogic();
			}
		}
	}

	private void stopPlayLogic(GSYBaseVideoPlayer videoPlayer) {
		videoPlayer.onVideoPause();
	}

	/**
	 * Treats the first child the layout manager currently holds as the active player. The null
	 * checks cover calls made before initView or while no rows are attached.
	 */
	private void videoPause() {
		if (linearLayoutManager != null) {
			if (linearLayoutManager.getChildAt(0) != null) {
				GSYBaseVideoPlayer videoPlayer = (GSYBaseVideoPlayer) linearLayoutManager.getChildAt(0).findViewById(R.id.video_item_sv_video);
				if (videoPlayer != null) {
					stopPlayLogic(videoPlayer);
				}
			}
		}
	}

	/**
	 * Passes the current item's width and height to UIUtils.setVideoType before starting, and does
	 * nothing when currentPos is out of range, for example while the list is still empty.
	 */
	private void videoPlay() {
		if (linearLayoutManager != null) {
			if (linearLayoutManager.getChildAt(0) != null) {
				GSYBaseVideoPlayer videoPlayer = (GSYBaseVideoPlayer) linearLayoutManager.getChildAt(0).findViewById(R.id.video_item_sv_video);
				if (videoPlayer != null) {
					if ((currentPos < list_videos.size()) && (currentPos >= 0)) {
						UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
						startPlayLogic(videoPlayer, getContext());
					}
				}
			}
		}
	}

	private void initView() {
		refreshLayout = (RefreshLayout) findViewById(R.id.fragment_video_srl_lists);
		rv_lists = (RecyclerView) findViewById(R.id.fragment_video_rv_lists);
		ll_loading = (LinearLayout) findViewById(R.id.fragment_video_ll_loading);
		iv_none = (ImageView) findViewById(R.id.fragment_video_iv_none);
		tv_none = (TextView) findViewById(R.id.fragment_video_tv_none);
		// The loading view stays up until the first list reply or the offline path hides it.
		ll_loading.setVisibility(View.VISIBLE);

		ClassicsHeader header = new ClassicsHeader(getContext());
		header.setBackgroundColor(Color.argb(0, 255, 255, 255));
		header.setAccentColor(Color.rgb(255, 200, 11));
		// A finish duration of zero lets the header snap closed as soon as finishRefresh is
		// called.
		header.setFinishDuration(0);
		refreshLayout.setRefreshHeader(header);

		ClassicsFooter footer = new ClassicsFooter(getContext());
		footer.setBackgroundColor(Color.rgb(0, 0, 0));
		footer.setAccentColor(Color.rgb(0, 0, 0));
		refreshLayout.setRefreshFooter(footer);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				videoPause();
				isRefresh = true;
				initData();
			}
		});
		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				isLoadMore = true;
				initData();
			}
		});
		// The footer is nearly zero height and black on black until a full page arrives, when
		// onAllVideoListSuccess raises it to 60.
		refreshLayout.setFooterHeight(0.1f);
		refreshLayout.setReboundDuration(2);
		refreshLayout.setFooterMaxDragRate(5.0f);
		refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
		refreshLayout.setEnableScrollContentWhenLoaded(false);
		// Sends the first list request. Its reply is handled by onAllVideoListSuccess, which
		// relies on videoAdapter and scrollCalculatorHelper built in the steps below.
		initData();

		// The helper receives the player view id and a visible band from 0 to the screen height,
		// and is fed scroll events by the listener added below.
		scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_sv_video, 0, CommonUtil.getScreenHeight(getContext()));
		videoAdapter = new RecyclerNormalAdapter(getContext(), list_videos, true);
		linearLayoutManager = new LinearLayoutManager(getContext());
		rv_lists.setLayoutManager(linearLayoutManager);
		rv_lists.setAdapter(videoAdapter);
		// The snap target is recorded when the fling is decided, before the scroll settles, so the
		// info request for the next video goes out early. A -1 result passes through harmlessly
		// because updateVideoInfo returns early when the index is out of range.
		PagerSnapHelper snapHelper = new PagerSnapHelper() {
			@Override
			public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
				currentPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
				if (list_videos.size() > 0) {
					if ((currentPos >= 0) && (list_videos.size() > currentPos)) {
						UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
					}
				}
				updateVideoInfo(currentPos);
				return currentPos;
			}
		};
		snapHelper.attachToRecyclerView(rv_lists);

		MySimpleCallback mySimpleCallback = new MySimpleCallback() {

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				final int position = viewHolder.getAdapterPosition();
				videoAdapter.notifyItemChanged(position);

				if (direction == ItemTouchHelper.LEFT) {
					if (list_videos.get(position).getType().equals("1")) {
						// Resetting the translation puts the row back in place before the new
						// screen opens.
						viewHolder.itemView.setTranslationX(0);
						Intent intent = new Intent(getContext(), TouristInfoActivity.class);
						intent.putExtra("userID", list_videos.get(position).getUid());
						intent.putExtra("userName", list_videos.get(position).getUpload_name());
						intent.putExtra("head", list_videos.get(position).getHead());
						intent.putExtra("inType", 1);
						startActivity(intent);
					} else if (list_videos.get(position).getType().equals("2") || list_videos.get(position).getType().equals("3")) {
						viewHolder.itemView.setTranslationX(0);
						Intent intent = new Intent(getContext(), ShopVideoListActivity.class);
						intent.putExtra("inType", 1);
						intent.putExtra("storeID", list_videos.get(position).getStore_id());
						startActivity(intent);
					}
				}
			}
		};

		ItemTouchHelper touchHelper = new ItemTouchHelper(mySimpleCallback);
		touchHelper.attachToRecyclerView(rv_lists);

		isFirst = true;
		rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {
			int firstVisible;
			int lastVisible;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
					if (pos != currentPos && pos >= 0 && pos < list_videos.size()) {
						currentPos = pos;
						UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
						updateVideoInfo(currentPos);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
				lastVisible = linearLayoutManager.findLastVisibleItemPosition();
				// The count is derived from the visible range. For example, first 3 and last 4
				// give 4 - 3 + 1 = 2 rows on screen.
				scrollCalculatorHelper.onScroll(firstVisible, lastVisible, lastVisible - firstVisible + 1);
				if (isFirst) {
					isFirst = false;
					scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
				}
			}
		});
	}

	/**
	 * Asks for fresh counts and the collect state of one row. Both callers assign currentPos
	 * before passing it, so the field sent as currPos equals the parameter.
	 */
	private void updateVideoInfo(int currPos) {
		if ((currPos >= list_videos.size()) || (currPos < 0)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("userToken", userToken);
		map.put("relateID", list_videos.get(currPos).getRelate_id());
		// The index travels with the request so onVideoInfoSuccess can update the row it was asked
		// for, even if currentPos has moved by then.
		map.put("currPos", "" + currentPos);
		videoInfoModel.getVideoInfo(map, this);
	}

	/**
	 * Picks the page number, then requests the list, or shows the offline state and closes any
	 * pending refresh or load-more gesture.
	 */
	private void initData() {
		if (UIUtils.isNetworkAvailable()) {
			rv_lists.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			iv_none.setVisibility(View.GONE);

			// The three adjustments run in order, and isListLoop wins. For example, a load-more
			// from page 4 gives 5, but if the last reply was short the value goes back to 1 and
			// the feed repeats from the start.
			if (isRefresh) {
				SharedPreferences locSps = getContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
				latitude = locSps.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
				longitude = locSps.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);
				currentPage = 1;
			}

			if (isLoadMore) {
				currentPage = currentPage + 1;
			}

			if (isListLoop) {
				currentPage = 1;
			}

			Map<String, String> map = new HashMap<>();
			map.put("userToken", userToken);
			map.put("longitude", longitude);
			map.put("latitude", latitude);
			map.put("page", "" + currentPage);
			map.put("perPage", PAGECOUNT + "");
			map.put("type", "2");
			map.put("recommend", "1");
			allVideoListModel.getAllVideoList(map, this);
		} else {
			// Without this finish call, a pull started while offline would leave the header or
			// footer spinning.
			ll_loading.setVisibility(View.GONE);
			if (isRefresh) {
				isRefresh = false;
				refreshLayout.finishRefresh();
			}
			if (isLoadMore) {
				isLoadMore = false;
				refreshLayout.finishLoadmore();
			}
			rv_lists.setVisibility(View.GONE);
			tv_none.setVisibility(View.VISIBLE);
			iv_none.setVisibility(View.VISIBLE);
			tv_none.setText("网络繁忙，请稍后再试");
			UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_nonet, iv_none, R.drawable.img_orderlist_nonet, R.drawable.img_orderlist_nonet, false, false);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			isVisiable = false;
			videoPause();
		} else {
			isVisiable = true;
			if (UIUtils.isWifiNet()) {
				videoPlay();
			} else {
				SharedPreferences sp = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
				boolean wifiRemind = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
				if (!wifiRemind) {
					videoPlay();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing isResume makes the EventBus handler ignore collect, comment and share events
		// until the fragment resumes.
		isResume = false;
		videoPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the home video is hidden, isResume stays false, so the event handler keeps
		// ignoring collect, comment and share events.
		if (!isHomeVideoHidden) {
			isResume = true;
			SharedPreferences sps = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
			String tempToken = sps.getString(ConstantUtil.SPS_TOKEN, "");
			// A changed token means a login or logout happened elsewhere. For example, "" becoming
			// a real token clears the feed, resets the per-data-set flags and refetches page 1.
			// isLoginStatus then makes the reply redraw everything and restart autoplay.
			if (!userToken.equals(tempToken)) {
				userToken = tempToken;
				list_videos.clear();
				videoAdapter.notifyDataSetChanged();
				isLoginStatus = true;
				isInitVideoData = true;
				isVideoTextMesure = true;
				currentPage = 1;
				initData();
			}

			if (isVisiable) {
				if (UIUtils.isWifiNet()) {
					videoPlay();
				} else {
					SharedPreferences sp = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
					boolean wifiRemind = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
					if (!wifiRemind) {
						videoPlay();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GSYVideoManager.releaseAllVideos();
		EventBus.getDefault().unregister(this);
		if (commentPopupWindow != null) {
			commentPopupWindow.dismiss();
			commentPopupWindow = null;
		}
	}

	/**
	 * Builds a new popup on each call and rebinds tv_commentCountTitle, rv_commentList and
	 * et_comment, so later callbacks update the newest popup. The local tv_none hides the field of
	 * the same name.
	 */
	private void showCommentDialog(final String relateId) {
		final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_item_comment_menu, null);
		TextView tv_outside = (TextView) popupView.findViewById(R.id.videoitem_menu_comment_tv_outside);
		tv_commentCountTitle = (TextView) popupView.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
		ImageView iv_close = (ImageView) popupView.findViewById(R.id.videoitem_menu_comment_iv_close);
		rv_commentList = (RecyclerView) popupView.findViewById(R.id.videoitem_menu_comment_rv_lists);
		et_comment = (EditText) popupView.findViewById(R.id.videoitem_menu_comment_et_comment);
		TextView tv_send = (TextView) popupView.findViewById(R.id.videoitem_menu_comment_tv_send);
		TextView tv_none = (TextView) popupView.findViewById(R.id.videoitem_menu_comment_tv_none);

		if (StringUtils.isNotBlank(videoCommentCount)) {
			tv_commentCountTitle.setText(videoCommentCount + "条评论");
		} else {
			tv_commentCountTitle.setText("0条评论");
		}
		if (list_comments.size() > 0) {
			tv_none.setVisibility(View.GONE);
		} else {
			tv_none.setVisibility(View.VISIBLE);
		}
		videoCommentListAdapter = new VideoCommentListAdapter(getContext(), list_comments);
		rv_commentList.setLayoutManager(new LinearLayoutManager(getContext()));
		rv_commentList.setItemAnimator(new DefaultItemAnimator());
		rv_commentList.setAdapter(videoCommentListAdapter);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentText = et_comment.getText().toString();
				if (StringUtils.isNotBlank(commentText)) {
					addVideoComment(relateId, commentText);
				} else {
					UIUtils.showToast("请输入评论内容");
				}
			}
		});

		// The last argument makes the window focusable, which the EditText needs to receive
		// keyboard input.
		commentPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		commentPopupWindow.setTouchable(true);
		// Returning false hands every touch to the popup's own views. Closing is done by the
		// outside strip and the close icon.
		commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
		commentPopupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
		commentPopupWindow.update();// 更新弹窗
		// Dims the activity while the popup is shown, and the dismiss listener below restores full
		// opacity.
		darkenBackground(0.7f);
		commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);
			}
		});
		commentPopupWindow.update();

		tv_outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPopupWindow.dismiss();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Dims by lowering the alpha of the host window and casts the context to Activity, so it only
	 * works while the fragment is attached to one.
	 */
	private void darkenBackground(Float bgcolor) {
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
		lp.alpha = bgcolor;
		((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) getContext()).getWindow().setAttributes(lp);
	}

	/**
	 * Sends the comment when a token exists. Otherwise it opens login and marks the intent with
	 * isNotLogin.
	 */
	private void addVideoComment(String relateId, String comment) {
		if (StringUtils.isNotBlank(userToken)) {
			Map<String, String> map = new HashMap<>();
			map.put("userToken", userToken);
			map.put("relateID", relateId);
			map.put("content", comment);
			addVideoCommentModel.addVideoComment(map, this);
		} else {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.putExtra("isNotLogin", true);
			startActivity(intent);
		}
	}

	@Override
	public void onAllVideoListSuccess(List<VideoItem> list, int currentPage, int pageCount) {
		ll_loading.setVisibility(View.GONE);
		boolean isFreshSuccess = false;
		if (isRefresh) {
			isInitVideoData = true;
			isVideoTextMesure = true;
			list_videos.clear();
			isRefresh = false;
			refreshLayout.finishRefresh(500);
			isFreshSuccess = true;
		}
		if (isLoadMore) {
			isLoadMore = false;
			refreshLayout.finishLoadmore(0);
		}

		// The page number the server reports replaces the local one, so the next load-more counts
		// from it.
		this.currentPage = currentPage;
		if (list != null) {
			for (VideoItem item : list) {
				list_videos.add(item);
			}
			// Only a full page of 30 shows the real footer and clears the loop flag. A shorter
			// page sets isListLoop, so the next request starts again at page 1.
			if (list.size() == PAGECOUNT) {
				refreshLayout.setFooterHeight(60.0f);
				isListLoop = false;
				if (isVideoTextMesure) {
					isVideoTextMesure = false;
					UIUtils.setVideoType(list_videos.get(0).getWidth(), list_videos.get(0).getHeight());
				}
			} else {
				isListLoop = true;
			}
		}

		if (list_videos.size() > 0) {
			rv_lists.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
			iv_none.setVisibility(View.GONE);

			// With only one video the feed cannot be paged, so one more fetch is made. The
			// isInitVideoData flag stops this from repeating until the next refresh or token
			// change.
			if (list_videos.size() == 1) {
				if (isInitVideoData) {
					isInitVideoData = false;
					initData();
				}
			}
		} else {
			rv_lists.setVisibility(View.GONE);
			tv_none.setVisibility(View.VISIBLE);
			iv_none.setVisibility(View.VISIBLE);
			tv_none.setText("当前地区还没有视频哦~");
			UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none, false, false);
		}
		videoAdapter.setListData(list_videos);
		// After a refresh or token change the whole list is redrawn, and one second later the
		// helper is given a refresh state and an idle pass over row 0 so the first video can
		// start. A plain load-more only inserts the new range. For example, 30 existing items plus
		// 30 new ones give an insertion at index 30 for 30 rows.
		if (isFreshSuccess) {
			videoAdapter.notifyDataSetChanged();
			if (list_videos.size() > 0) {
				Handler mHander = new Handler();
				mHander.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollCalculatorHelper.setRefresh(true);
						scrollCalculatorHelper.onScroll(0, 0, 1);
						scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
					}
				}, 1000);
			}
		} else {
			if (isLoginStatus) {
				isLoginStatus = false;
				videoAdapter.notifyDataSetChanged();

				Handler mHander = new Handler();
				mHander.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollCalculatorHelper.setRefresh(true);
						scrollCalculatorHelper.onScroll(0, 0, 1);
						scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
					}
				}, 1000);
			} else {
				if (list != null) {
					videoAdapter.notifyItemRangeInserted(list_videos.size() - list.size(), list.size());
				}
			}
		}
	}

	@Override
	public void onAllVideoListTokenError() {
		ll_loading.setVisibility(View.GONE);
		if (isRefresh) {
			isRefresh = false;
			refreshLayout.finishRefresh();
		}
		if (isLoadMore) {
			isLoadMore = false;
			refreshLayout.finishLoadmore();
		}
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onCollectVideoSuccess(String relateId) {
		if (StringUtils.isNotBlank(relateId)) {
			if ((currentPos < list_videos.size()) && (currentPos >= 0)) {
				list_videos.get(currentPos).setCollect("true");
				videoAdapter.notifyItemChanged(currentPos, 0);
			}

			Map<String, String> map = new HashMap<>();
			map.put("relateIDs", "[" + relateId + "]");
			videoInfoCountModel.getVideoInfoCount(map, this);
		}
	}

	@Override
	public void onCollectVideoTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onCancelVideoCollectSuccess(String relateId) {
		if (StringUtils.isNotBlank(relateId)) {
			if ((currentPos < list_videos.size()) && (currentPos >= 0)) {
				list_videos.get(currentPos).setCollect("false");
				videoAdapter.notifyItemChanged(currentPos, 0);
			}

			Map<String, String> map = new HashMap<>();
			map.put("relateIDs", "[" + relateId + "]");
			videoInfoCountModel.getVideoInfoCount(map, this);
		}
	}

	@Override
	public void onCancelVideoCollectTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onVideoCommentListSuccess(List<VideoCommentItem> list, String relateId) {
		if (list != null) {
			list_comments.clear();
			for (VideoCommentItem item : list) {
				list_comments.add(item);
			}
			if ((commentPopupWindow != null) && commentPopupWindow.isShowing()) {
				videoCommentListAdapter = new VideoCommentListAdapter(getContext(), list_comments);
				rv_commentList.setLayoutManager(new LinearLayoutManager(getContext()));
				rv_commentList.setItemAnimator(new DefaultItemAnimator());
				rv_commentList.setAdapter(videoCommentListAdapter);
				commentPopupWindow.getContentView().findViewById(R.id.videoitem_menu_comment_tv_none).setVisibility(list_comments.size() > 0 ? View.GONE : View.VISIBLE);
			} else {
				showCommentDialog(relateId);
			}
		}
	}

	@Override
	public void onVideoCommentListTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onAddVideoCommentSuccess(String relateId) {
		UIUtils.showToast("评论成功");
		et_comment.setText("");

		Map<String, String> map = new HashMap<>();
		map.put("userToken", userToken);
		map.put("relateID", relateId);
		videoCommentListModel.getVideoCommentList(map, this);

		map.put("relateIDs", "[" + relateId + "]");
		videoInfoCountModel.getVideoInfoCount(map, this);
	}

	@Override
	public void onAddVideoCommentTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onVideoInfoCountSuccess(List<VideoInfoCountItem> list) {
		if (list != null) {
			if (list.size() > 0) {
				VideoInfoCountItem item = list.get(0);
				if ((currentPos < list_videos.size()) && (currentPos >= 0)) {
					if (item.getRelate_id().equals(list_videos.get(currentPos).getRelate_id())) {
						list_videos.get(currentPos).setComment_count(item.getComment_count());
						list_videos.get(currentPos).setShare_count(item.getShare_count());
						list_videos.get(currentPos).setCollect_count(item.getCollect_count());
						if (tv_commentCountTitle != null) {
							if (StringUtils.isNotBlank(item.getComment_count())) {
								tv_commentCountTitle.setText(item.getComment_count() + "条评论");
							} else {
								tv_commentCountTitle.setText("0条评论");
							}
						}
					}
					videoAdapter.notifyItemChanged(currentPos, 2);
				}
			}
		}
	}

	@Override
	public void onVideoInfoCountTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onVideoInfoSuccess(VideoItem item, String position) {
		int pos = StringUtils.isNumeric(position) ? Integer.parseInt(position) : currentPos;
		if (item != null && (pos < list_videos.size() && (pos >= 0))) {
			list_videos.get(pos).setCollect_count(item.getCollect_count());
			list_videos.get(pos).setComment_count(item.getComment_count());
			list_videos.get(pos).setCollect(item.getCollect());
			list_videos.get(pos).setShare_count(item.getShare_count());
			videoAdapter.notifyItemChanged(pos, 3);
		}
	}

	@Override
	public void onVideoInfoTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onShareVideoCountSuccess(String relateId) {
		if (UIUtils.isNetworkAvailable()) {
			Map<String, String> map = new HashMap<>();
			map.put("relateIDs", "[" + relateId + "]");
			videoInfoCountModel.getVideoInfoCount(map, this);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onShareVideoCountTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getContext(), LoginActivity.class);
			startActivity(intent);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}
}
