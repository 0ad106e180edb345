/*
 * Plays a full-screen vertical video feed, one item per screen, starting from a video list and
 * position passed in the launching Intent and growing it through pull-to-refresh and load-more
 * requests. The snap helper and the scroll listener keep currentPos on the settled item. That
 * index drives the per-video info fetch, collect and uncollect, count refreshes and the comment
 * popup. Item views report taps through EventBus events keyed by message strings;
 * onEventMainThread turns them into model requests, whose results return through the listener
 * methods this activity implements. Those methods update list_videos in place and rebind single
 * items with small integer payloads. Together, the flags isRefresh, isLoadMore, isListLoop and
 * isInitRecommendData decide which list endpoint initData calls next.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.VideoCommentListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoCommentItem;
import com.talvotia.mtx.domain.VideoInfoCountItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.AddVideoCommentListener;
import com.talvotia.mtx.listener.AllVideoListListener;
import com.talvotia.mtx.listener.CancelVideoCollectListener;
import com.talvotia.mtx.listener.CollectVideoListener;
import com.talvotia.mtx.listener.HomeRecommendVideoListListener;
import com.talvotia.mtx.listener.ShareVideoCountListener;
import com.talvotia.mtx.listener.VideoCommentListListener;
import com.talvotia.mtx.listener.VideoInfoCountListener;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.AddVideoCommentModel;
import com.talvotia.mtx.model.AllVideoListModel;
import com.talvotia.mtx.model.CancelVideoCollectModel;
import com.talvotia.mtx.model.CollectVideoModel;
import com.talvotia.mtx.model.HomeRecommendVideoListModel;
import com.talvotia.mtx.model.ShareVideoCountModel;
import com.talvotia.mtx.model.VideoCommentListModel;
import com.talvotia.mtx.model.VideoInfoCountModel;
import com.talvotia.mtx.model.VideoInfoModel;
import com.talvotia.mtx.model.impl.AddVideoCommentModelImpl;
import com.talvotia.mtx.model.impl.AllVideoListModelImpl;
import com.talvotia.mtx.model.impl.CancelVideoCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectVideoModelImpl;
import com.talvotia.mtx.model.impl.HomeRecommendVideoListModelImpl;
import com.talvotia.mtx.model.impl.ShareVideoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoCommentListModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.video.RecyclerRecommendAdapter;
import com.talvotia.mtx.video.ScrollCalculatorHelper;
import com.talvotia.mtx.view.MySimpleCallback;
import com.jaeger.library.StatusBarUtil;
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
 * Each model call passes this activity as its listener, so every request's success or token-error
 * result arrives on one of the interface methods below, all sharing the same list and position
 * fields.
 */
public class RecommendVideoListPlayerActivity extends BaseActivity implements View.OnClickListener,
        CollectVideoListener, CancelVideoCollectListener, HomeRecommendVideoListListener,
        AllVideoListListener, AddVideoCommentListener, VideoCommentListListener,
        VideoInfoCountListener, VideoInfoListener, ShareVideoCountListener {
    private RefreshLayout refreshLayout;
    private ImageView iv_back;
    private RecyclerView rv_lists;
    /**
     * Set by pull-to-refresh before initData and cleared by the success or token-error callback;
     * while it is set, the next recommendation result replaces the whole list instead of
     * appending.
     */
    private boolean isRefresh = false;
    /**
     * Set by load-more before initData; the next list callback clears it and closes the footer
     * animation.
     */
    private boolean isLoadMore = false;
    /**
     * Page number for the general list request: reset to 0 by refresh, incremented by load-more,
     * forced to 1 while isListLoop is set, and overwritten with the server's currPage after each
     * general-list success.
     */
    private int currentPage = 0;
    /**
     * Sent as perPage; a general-list reply with exactly this many items is taken to mean more
     * pages follow.
     */
    private final int PAGECOUNT = 30;
    /**
     * Set when a reply comes back short or empty, so the next initData requests page 1 again and
     * the feed keeps receiving items after the end is reached.
     */
    private boolean isListLoop = false;
    private String userToken;
    private String longitude;
    private String latitude;
    private RecyclerRecommendAdapter videoAdapter;
    /**
     * Shared with the adapter through its constructor and setListData, so callbacks mutate this
     * list and then only notify the adapter.
     */
    private List<VideoItem> list_videos;
    private ScrollCalculatorHelper scrollCalculatorHelper;
    private LinearLayoutManager linearLayoutManager;
    private List<VideoCommentItem> list_comments;

    /**
     * Start index from the Intent, used once for the initial scroll and once to size the first
     * recommendation result.
     */
    private int currItemPos;
    /**
     * Makes the first onScrolled, which follows the initial layout, run an idle evaluation so the
     * starting item is handled without a real scroll ending.
     */
    private boolean isFirst;
    private CollectVideoModel collectVideoModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    private HomeRecommendVideoListModel homeRecommendVideoListModel;
    private AddVideoCommentModel addVideoCommentModel;
    private VideoCommentListModel videoCommentListModel;
    private PopupWindow commentPopupWindow;

    private TextView tv_commentCountTitle;
    private RecyclerView rv_commentList;
    private VideoCommentListAdapter videoCommentListAdapter;
    private EditText et_comment;
    /**
     * Comment count carried as the hint of the comment event; shown as the popup title when the
     * popup is built.
     */
    private String videoCommentCount;
    private VideoInfoModel videoInfoModel;
    private VideoInfoCountModel videoInfoCountModel;
    private AllVideoListModel homeVideoListModel;
    private int recommendNextPage = 1;
    private int homeNextPage = 1;
    /**
     * Set when a refresh replaces the list, so the next non-empty reply sizes the player type from
     * item 0 of the new list.
     */
    private boolean isRefreshVideoTextMesure = false;
    /**
     * True until the first non-empty recommendation reply, which sizes the player type from the
     * item at currItemPos.
     */
    private boolean isInitVideoTextMesure = true;
    /**
     * While true, initData calls the recommendation endpoint and clears it; afterwards load-more
     * goes to the general list until a refresh sets it again.
     */
    private boolean isInitRecommendData = true;
    private ShareVideoCountModel shareVideoCountModel;
    /**
     * Index of the settled item; can briefly be -1 from the snap helper, so every reader checks 0
     * <= currentPos < list size before use.
     */
    private int currentPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_video_list_player);
        // Makes the status bar transparent so the video can draw behind it.
        StatusBarUtil.setColor(RecommendVideoListPlayerActivity.this, getResources().getColor(R.color.color_transparent), 0);
        // The light status bar flag exists only from API 23 on, so older devices keep the default
        // icon colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //更改状态栏字体颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers the activity in the application's activity list.
        UILApplication.getInstance().addActivity(this);

        // The option list is installed on the shared GSYVideoManager before any item player
        // starts, so every player this screen creates uses it.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(4, "packet-buffering", 0));
        list.add(new VideoOptionModel(1, "infbuf", 1));
        list.add(new VideoOptionModel(1, "timeout", 20 * 1000));
        GSYVideoManager.instance().setOptionModelList(list);
        // Clears the player's default cache before new playback starts.
        GSYVideoManager.instance().clearAllDefaultCache(this);
        // Falls back to an empty token when none is stored; the token is still sent with each
        // request that uses it.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        SharedPreferences locInfoSp = getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
        // Falls back to the default coordinates when no location has been saved.
        latitude = locInfoSp.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = locInfoSp.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);
        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        homeRecommendVideoListModel = new HomeRecommendVideoListModelImpl();
        homeVideoListModel = new AllVideoListModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();
        list_comments = new ArrayList<>();
        // The extra is absent when the caller passes no list; in that case an empty list is used
        // so the adapter and all bounds checks still work.
        list_videos = getIntent().getParcelableArrayListExtra("lists");
        currItemPos = getIntent().getIntExtra("currItemPos", 0);
        if (list_videos == null) {
            list_videos = new ArrayList<>();
        }
        // Seeds currentPos with the same start index so collect and comment events work before the
        // first snap occurs.
        currentPos = getIntent().getIntExtra("currItemPos", 0);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground while registration is
        // undone only in onDestroy, and EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem event) {
        // The event gives the video id, but whether to collect or uncollect is decided from the
        // item at currentPos, using its "true"/"false" string flag.
        if (event.getMsg().equals("recommendvideolist_collect")) {
            if (UIUtils.isNetworkAvailable()) {
                event.getPos();
                String relateID = event.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", relateID);
                if (currentPos < list_videos.size() && currentPos >= 0) {
                    if (list_videos.get(currentPos).getCollect().equals("true")) {
                        cancelVideoCollectModel.cancelVideoCollect(params, RecommendVideoListPlayerActivity.this);
                    } else {
                        collectVideoModel.collectVideo(params, RecommendVideoListPlayerActivity.this);
                    }
                }
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (event.getMsg().equals("recommendVideoList_back")) {
            if (linearLayoutManager != null) {
                View firstChild = linearLayoutManager.getChildAt(0);
                GSYBaseVideoPlayer gsyBaseVideoPlayer = firstChild == null ? null : (GSYBaseVideoPlayer) firstChild.findViewById(R.id.video_item_sv_video);
                if (gsyBaseVideoPlayer != null) {
                    startPlayLogic(gsyBaseVideoPlayer, RecommendVideoListPlayerActivity.this);
                }
            }
        } else if (event.getMsg().equals("recommentvideolist_comment")) {
            if (UIUtils.isNetworkAvailable()) {
                videoCommentCount = event.getHint();
                String relateID = event.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", relateID);
                videoCommentListModel.getVideoCommentList(params, RecommendVideoListPlayerActivity.this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (event.getMsg().equals("recommendvideolist_share")) {
            if (UIUtils.isNetworkAvailable()) {
                String relateID = event.getId();
                Map<String, String> params = new HashMap<>();
                params.put("relateID", relateID);
                shareVideoCountModel.shareVideoCount(params, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    /**
     * On Wi-Fi, playback always starts. On other networks it starts only if the stored Wi-Fi
     * reminder setting is false; it defaults to true, which pauses the shared player instead.
     * onResume applies the same rule.
     */
    private void startPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {
        if (CommonUtil.isWifiConnected(context)) {
            gsyBaseVideoPlayer.startPlayLogic();

        } else {
            SharedPreferences sp = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            boolean wifiRemind = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
            if (wifiRemind) {
                GSYVideoManager.onPause();
            } else {
                gsyBaseVideoPlayer.startPlayLogic();
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.recommendvideolistplayer_iv_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.recommendvideolistplayer_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.recommendvideolistplayer_rv_lists);
        // Transparent header with an accent color; a finish duration of 0 lets the header close
        // without a pause.
        ClassicsHeader header = new ClassicsHeader(RecommendVideoListPlayerActivity.this);
        header.setBackgroundColor(Color.argb(0, 255, 255, 255));
        header.setAccentColor(Color.rgb(255, 200, 11));
        header.setFinishDuration(0);
        refreshLayout.setRefreshHeader(header);
        // Background and accent are both black, so the footer blends into the black player
        // background.
        ClassicsFooter footer = new ClassicsFooter(RecommendVideoListPlayerActivity.this);
        footer.setBackgroundColor(Color.rgb(0, 0, 0));
        footer.setAccentColor(Color.rgb(0, 0, 0));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pauses playback first so the playing video does not keep running while the list
                // it belongs to is being replaced.
                GSYVideoManager.onPause();
                isRefresh = true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                isLoadMore = true;
                initData();
            }
        });
        // The footer stays nearly zero height until a non-empty reply sets it to 60.
        refreshLayout.setFooterHeight(0.1f);
        refreshLayout.setReboundDuration(2);
        refreshLayout.setFooterMaxDragRate(5);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);//是否在加载完成时滚动列表显示新的内容
        // Starts the first request; its reply is appended to the list passed in the Intent.
        initData();
        // The helper finds the player view by this id inside visible items and judges them against
        // the range from 0 to the screen height.
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_sv_video, 0, CommonUtil.getScreenHeight(RecommendVideoListPlayerActivity.this));
        // The adapter holds list_videos itself, so later appends only need notify calls.
        videoAdapter = new RecyclerRecommendAdapter(RecommendVideoListPlayerActivity.this, list_videos, false);
        linearLayoutManager = new LinearLayoutManager(RecommendVideoListPlayerActivity.this);
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);

        // SnapHelper calls findTargetSnapPosition only when a fling settles a page. currentPos is
        // updated here, and by the scroll listener below when a drag without a fling settles. The
        // result can be RecyclerView.NO_POSITION (-1), which is why both the check below and
        // updateVideoInfo test the bounds.
        final PagerSnapHelper snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                currentPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (list_videos.size() > currentPos && currentPos >= 0) {
                    UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
                }
                updateVideoInfo(currentPos);
                return currentPos;
            }
        };
        snapHelper.attachToRecyclerView(rv_lists);
        // Direction 4 is ItemTouchHelper.LEFT. The swipe opens a profile or shop screen rather
        // than removing the item, and notifyItemChanged rebinds the swiped row so it stays in the
        // list.
        MySimpleCallback mySimpleCallback = new MySimpleCallback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                videoAdapter.notifyItemChanged(position);
                if (direction == 4) {
                    // Type "1" opens the uploader's profile page and types "2" and "3" open the
                    // store's video list; for any other type only the rebind happens.
                    if (list_videos.get(position).getType().equals("1")) {
                        // Moves the swiped view back into place before the next screen opens.
                        viewHolder.itemView.setTranslationX(0);
                        Intent intent = new Intent(RecommendVideoListPlayerActivity.this, TouristInfoActivity.class);
                        intent.putExtra("userID", list_videos.get(position).getUid());
                        intent.putExtra("userName", list_videos.get(position).getUpload_name());
                        intent.putExtra("head", list_videos.get(position).getHead());
                        intent.putExtra("inType", 2);
                        startActivity(intent);
                    } else if (list_videos.get(position).getType().equals("2") || list_videos.get(position).getType().equals("3")) {
                        viewHolder.itemView.setTranslationX(0);
                        Intent intent = new Intent(RecommendVideoListPlayerActivity.this, ShopVideoListActivity.class);
                        intent.putExtra("inType", 2);
                        intent.putExtra("storeID", list_videos.get(position).getStore_id());
                        startActivity(intent);
                    }
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mySimpleCallback);
        itemTouchHelper.attachToRecyclerView(rv_lists);
        // A start index past the end of the list is ignored, so the list stays at its first item.
        if (currItemPos < list_videos.size()) {
            rv_lists.scrollToPosition(currItemPos);
        }
        isFirst = true;
        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int firstVisible;
            private int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
                // A drag that ends without a fling never calls findTargetSnapPosition, so the
                // snapped view is read here; skipping pos == currentPos avoids a second info fetch
                // for a page the fling path already handled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(linearLayoutManager);
                    if (snapView != null) {
                        int pos = linearLayoutManager.getPosition(snapView);
                        if (pos != currentPos && pos >= 0 && pos < list_videos.size()) {
                            currentPos = pos;
                            UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
                            updateVideoInfo(currentPos);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // The visible count is last minus first plus one; for example, with only item 3 on
                // screen, first = last = 3 and the count is 1.
                scrollCalculatorHelper.onScroll(firstVisible, lastVisible, lastVisible - firstVisible + 1);
                // The first scroll callback fires after the initial layout or scrollToPosition,
                // and the forced idle state lets the helper pick the visible player at once.
                if (isFirst) {
                    isFirst = false;
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });

        iv_back.setOnClickListener(this);
    }

    /**
     * 根据播放位置更新视频详细信息
     *
     * @param currentPos
     */
    private void updateVideoInfo(int currentPos) {
        // The position travels with the request as currPos, so the reply updates the item that was
        // asked about; for example, after a request for 5 and a move to 6, the reply still writes
        // to item 5.
        if (currentPos < list_videos.size() && currentPos >= 0) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", list_videos.get(currentPos).getRelate_id());
            params.put("currPos", "" + currentPos);
            videoInfoModel.getVideoInfo(params, this);
        }
    }

    /**
     * Picks the endpoint. First call: isInitRecommendData is true, so recommendation page 1 is
     * requested and the flag is cleared. A later load-more raises currentPage from 0 to 1 and
     * requests the general list at page 1 with perPage 30. A refresh resets everything and goes
     * back to recommendations.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            rv_lists.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 0;
                recommendNextPage = 1;
                homeNextPage = 1;
                isInitRecommendData = true;
            }
            // The load-more increment comes before the loop check, so a looping feed still
            // requests page 1 whatever the counter had reached.
            if (isLoadMore) {
                currentPage++;
            }
            if (isListLoop) {
                currentPage = 1;
            }
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            if (recommendNextPage == 1) {
                if (isInitRecommendData) {
                    isInitRecommendData = false;
                    params.put("page", "" + recommendNextPage);
                    homeRecommendVideoListModel.getRecommendList(params, this);
                } else {
                    // Guards the case where this branch is reached without a load-more increment,
                    // so the page is never 0.
                    if (currentPage == 0) {
                        currentPage = 1;
                    }
                    params.put("page", "" + currentPage);
                    params.put("perPage", "" + PAGECOUNT);
                    params.put("type", "3");
                    params.put("recommend", "1");
                    homeVideoListModel.getAllVideoList(params, this);
                }
            } else {
                params.put("page", "" + recommendNextPage);
                homeRecommendVideoListModel.getRecommendList(params, this);
            }
        } else {
            // Offline, no request is sent and only a toast is shown.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player so audio does not continue while the activity is in the
        // background.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes under the same Wi-Fi and reminder rule as startPlayLogic, so a paused video
        // stays paused on mobile data while the reminder is on.
        if (UIUtils.isWifiNet()) {
            GSYVideoManager.onResume();
        } else {
            SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            boolean wifiRemind = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
            if (!wifiRemind) {
                GSYVideoManager.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup while its window is still attached, before the activity tears down.
        if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
            commentPopupWindow.dismiss();
        }
        super.onDestroy();
        // Releases all players held by the shared manager; unregistering afterwards pairs with the
        // registration in onStart.
        GSYVideoManager.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recommendvideolistplayer_iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCollectVideoSuccess(String relateID) {
        // Marks the item at currentPos as collected and rebinds it with payload 0. It then
        // requests fresh counts, with the ids sent as a bracketed list; for example, id 12 becomes
        // "[12]".
        if (StringUtils.isNotBlank(relateID)) {
            if (currentPos < list_videos.size() && currentPos >= 0) {
                list_videos.get(currentPos).setCollect("true");
                videoAdapter.notifyItemChanged(currentPos, Integer.valueOf(0));
            }
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelVideoCollectSuccess(String relateID) {
        // Mirror of onCollectVideoSuccess: clears the flag, rebinds with payload 0 and refreshes
        // the counts.
        if (StringUtils.isNotBlank(relateID)) {
            if (currentPos < list_videos.size() && currentPos >= 0) {
                list_videos.get(currentPos).setCollect("false");
                videoAdapter.notifyItemChanged(currentPos, Integer.valueOf(0));
            }
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * A refresh clears the list and triggers a full rebind. A load-more only closes the footer. In
     * both cases the items are appended, and an empty reply sets isListLoop so the next load-more
     * requests general page 1.
     */
    @Override
    public void onHomeRecommendVideoListSuccess(List<VideoItem> lists, int currPage, int totalPage) {
        boolean isUpdate = false;
        if (isRefresh) {
            isRefreshVideoTextMesure = true;
            list_videos.clear();
            isUpdate = true;
            isRefresh = false;
            refreshLayout.finishRefresh(500);
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore(0);
        }
        recommendNextPage = 1;
        if (lists != null) {
            for (VideoItem videoItem : lists) {
                list_videos.add(videoItem);
            }
            // Only a non-empty reply enables the normal footer height and stops looping.
            if (lists.size() > 0) {
                refreshLayout.setFooterHeight(60);
                isListLoop = false;
                if (isRefreshVideoTextMesure) {
                    isRefreshVideoTextMesure = false;
                    UIUtils.setVideoType(list_videos.get(0).getWidth(), list_videos.get(0).getHeight());
                }
            } else {
                isListLoop = true;
            }
        }
        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            if (isInitVideoTextMesure) {
                isInitVideoTextMesure = false;
                // Runs once; the start index is checked against the list size, because the list
                // can still be shorter than the Intent position.
                if (currItemPos < list_videos.size()) {
                    UIUtils.setVideoType(list_videos.get(currItemPos).getWidth(), list_videos.get(currItemPos).getHeight());
                }
            }
        } else {
            rv_lists.setVisibility(View.GONE);
        }
        videoAdapter.setListData(list_videos);
        // After a full rebind the views are new, so after 1000 ms the scroll helper is reset to
        // item 0 and told the scroll is idle, which makes it choose the first player again.
        if (isUpdate) {
            videoAdapter.notifyDataSetChanged();
            //重新开始计算
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollCalculatorHelper.setRefresh(true);
                    scrollCalculatorHelper.onScroll(0, 0, 1);
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
                }
            }, 1000);
        } else {
            if (lists != null) {
                // The inserted range starts at the old size; for example, 10 existing items plus 5
                // new ones give start 10 and count 5. A null reply without a refresh notifies
                // nothing.
                videoAdapter.notifyItemRangeInserted(list_videos.size() - lists.size(), lists.size());
            }
        }
    }

    @Override
    public void onHomeRecommendVideoListTokenError() {
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAllVideoListSuccess(List<VideoItem> lists, int currPage, int totalPage) {
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore(0);
        }
        currentPage = currPage;
        homeNextPage = 1;
        if (lists != null) {
            for (VideoItem videoItem : lists) {
                list_videos.add(videoItem);
            }
            // Only a full page of 30 keeps paging. A shorter one, for example 12 items, sets
            // isListLoop, so the next load-more requests page 1 again and appends it.
            if (lists.size() == PAGECOUNT) {
                refreshLayout.setFooterHeight(60);
                isListLoop = false;
            } else {
                isListLoop = true;
            }
        }
        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
        } else {
            rv_lists.setVisibility(View.GONE);
        }
        videoAdapter.setListData(list_videos);
        if (lists != null) {
            videoAdapter.notifyItemRangeInserted(list_videos.size() - lists.size(), lists.size());
        }
    }

    @Override
    public void onAllVideoListTokenError() {
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> lists, String relateID) {
        if (lists != null) {
            list_comments.clear();
            for (VideoCommentItem videoCommentItem : lists) {
                list_comments.add(videoCommentItem);
            }
            if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
                videoCommentListAdapter = new VideoCommentListAdapter(RecommendVideoListPlayerActivity.this, list_comments);
                rv_commentList.setLayoutManager(new LinearLayoutManager(RecommendVideoListPlayerActivity.this));
                rv_commentList.setItemAnimator(new DefaultItemAnimator());
                rv_commentList.setAdapter(videoCommentListAdapter);
                commentPopupWindow.getContentView().findViewById(R.id.videoitem_menu_comment_tv_none).setVisibility(list_comments.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                showCommentDialog(relateID);
            }
        }
    }

    @Override
    public void onVideoCommentListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAddVideoCommentSuccess(String relateID) {
        UIUtils.showToast("评论成功");
        et_comment.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        params.put("relateID", relateID);
        videoCommentListModel.getVideoCommentList(params, RecommendVideoListPlayerActivity.this);
        params.put("relateIDs", "[" + relateID + "]");
        videoInfoCountModel.getVideoInfoCount(params, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> lists) {
        if (lists != null && lists.size() > 0) {
            VideoInfoCountItem videoInfoCountItem = lists.get(0);
            if (currentPos < list_videos.size() && currentPos >= 0) {
                if (videoInfoCountItem.getRelate_id().equals(list_videos.get(currentPos).getRelate_id())) {
                    list_videos.get(currentPos).setComment_count(videoInfoCountItem.getComment_count());
                    list_videos.get(currentPos).setShare_count(videoInfoCountItem.getShare_count());
                    list_videos.get(currentPos).setCollect_count(videoInfoCountItem.getCollect_count());
                    if (tv_commentCountTitle != null) {
                        if (StringUtils.isNotBlank(videoInfoCountItem.getComment_count())) {
                            tv_commentCountTitle.setText(videoInfoCountItem.getComment_count() + "条评论");
                        } else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                // Rebinds with payload 2 even when the ids did not match.
                videoAdapter.notifyItemChanged(currentPos, Integer.valueOf(2));
            }
        }
    }

    @Override
    public void onVideoInfoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoSuccess(VideoItem videoItem, String currPos) {
        // An empty or non-digit currPos, such as "-1", fails isNumeric and falls back to the
        // current position; the bounds check then drops it if it is out of range.
        int pos = StringUtils.isNumeric(currPos) ? Integer.parseInt(currPos) : currentPos;
        if (videoItem != null && pos < list_videos.size() && pos >= 0) {
            list_videos.get(pos).setCollect_count(videoItem.getCollect_count());
            list_videos.get(pos).setComment_count(videoItem.getComment_count());
            list_videos.get(pos).setCollect(videoItem.getCollect());
            list_videos.get(pos).setShare_count(videoItem.getShare_count());
            // Payload 3 asks the adapter for a partial rebind after counts and the collect flag
            // were replaced.
            videoAdapter.notifyItemChanged(pos, Integer.valueOf(3));
        }
    }

    @Override
    public void onVideoInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountSuccess(String relateID) {
        // Offline, the counts are not refreshed and a toast is shown instead.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(RecommendVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    //显示一级评论列表
    private void showCommentDialog(final String relateID) {
        // Inflated without a parent, because the popup window provides the container. The title,
        // list and input views are kept in fields so later callbacks can update this popup.
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_outside = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_outside);
        tv_commentCountTitle = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
        ImageView iv_close = (ImageView) view.findViewById(R.id.videoitem_menu_comment_iv_close);
        rv_commentList = (RecyclerView) view.findViewById(R.id.videoitem_menu_comment_rv_lists);
        et_comment = (EditText) view.findViewById(R.id.videoitem_menu_comment_et_comment);
        TextView tv_comment = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_send);
        TextView tv_none = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_none);
        // The count comes from the comment event's hint; a blank value shows as 0.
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
        videoCommentListAdapter = new VideoCommentListAdapter(RecommendVideoListPlayerActivity.this, list_comments);
        rv_commentList.setLayoutManager(new LinearLayoutManager(RecommendVideoListPlayerActivity.this));
        rv_commentList.setItemAnimator(new DefaultItemAnimator());
        rv_commentList.setAdapter(videoCommentListAdapter);
        //评论
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input, including whitespace only, shows a prompt and sends nothing.
                String comment = et_comment.getText().toString();
                if (StringUtils.isNotBlank(comment)) {
                    addVideoComment(relateID, comment);
                } else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });
        // The final true makes the popup focusable, which the comment input needs to receive
        // keyboard input.
        commentPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        commentPopupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        // The animation style is set after showing, so update() is called to apply it to the popup
        // already on screen.
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
        commentPopupWindow.update();
        // Dims the activity to 0.7 while the popup is open; the dismiss listener restores 1 on
        // every dismissal path, including the outside text, the close icon and onDestroy.
        darkenBackground(0.7f);
        commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                darkenBackground(1f);
            }
        });
        commentPopupWindow.update();
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentPopupWindow.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentPopupWindow.dismiss();
            }
        });
    }

    /*
     *控制屏幕的透明度
     * */
    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window rather than of the popup, so everything
        // behind the popup fades.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //添加评论
    private void addVideoComment(String relateID, String comment) {
        // Without a stored token, no request is sent; the login screen opens with the
        // not-logged-in flag instead.
        if (StringUtils.isNotBlank(userToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", relateID);
            params.put("content", comment);
            addVideoCommentModel.addVideoComment(params, RecommendVideoListPlayerActivity.this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            startActivity(intent);
        }
    }
}
