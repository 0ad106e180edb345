/*
 * Shows search-result videos as a vertical list that snaps one item per page, starting from the
 * list, position, page and keyword passed in the intent, and fetches further pages when the user
 * pulls up. Network work goes through model objects that report back through the listener methods
 * below. Each success callback edits list_videos and tells the adapter which row to rebind. Item
 * views talk to this activity through EventBus messages for collecting, comments, sharing and
 * resuming play. currentPos, the index of the item in view, is shared by the snap and scroll
 * listeners and the collect and count callbacks, while the paging flags decide which page initData
 * asks for and how results are merged.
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
import android.view.ViewGroup;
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
import com.talvotia.mtx.listener.CancelVideoCollectListener;
import com.talvotia.mtx.listener.CollectVideoListener;
import com.talvotia.mtx.listener.SearchVideoListListener;
import com.talvotia.mtx.listener.ShareVideoCountListener;
import com.talvotia.mtx.listener.VideoCommentListListener;
import com.talvotia.mtx.listener.VideoInfoCountListener;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.AddVideoCommentModel;
import com.talvotia.mtx.model.CancelVideoCollectModel;
import com.talvotia.mtx.model.CollectVideoModel;
import com.talvotia.mtx.model.SearchVideoListModel;
import com.talvotia.mtx.model.ShareVideoCountModel;
import com.talvotia.mtx.model.VideoCommentListModel;
import com.talvotia.mtx.model.VideoInfoCountModel;
import com.talvotia.mtx.model.VideoInfoModel;
import com.talvotia.mtx.model.impl.AddVideoCommentModelImpl;
import com.talvotia.mtx.model.impl.CancelVideoCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectVideoModelImpl;
import com.talvotia.mtx.model.impl.SearchVideoListModelImpl;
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
 * Every ...TokenError callback below opens LoginActivity when the network is up and otherwise only
 * shows the not-connected toast; the search one also stops any running refresh or load-more
 * animation first.
 */
public class SearchVideoListPlayerActivity extends BaseActivity implements View.OnClickListener,
        AddVideoCommentListener, CancelVideoCollectListener, CollectVideoListener,
        SearchVideoListListener, ShareVideoCountListener, VideoCommentListListener,
        VideoInfoCountListener, VideoInfoListener {

    private AddVideoCommentModel addVideoCommentModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    private CollectVideoModel collectVideoModel;
    private PopupWindow commentPopupWindow;
    /**
     * Index passed in the intent; it sets the first scroll position and sizes the video type on
     * the first load, and is not changed afterwards.
     */
    private int currItemPos;
    private EditText et_comment;
    /**
     * Set after the initial scrollToPosition so the first onScrolled call forces one idle pass
     * through the scroll helper without waiting for a user gesture.
     */
    private boolean isFirst;
    private ImageView iv_back;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Kept for the whole activity and shared with each comment adapter; onVideoCommentListSuccess
     * clears and refills it in place.
     */
    private List<VideoCommentItem> list_comments;
    /**
     * Backing list for the video adapter; its indices are the adapter positions used by
     * currentPos, currItemPos and the currPos round trip.
     */
    private List<VideoItem> list_videos;
    private RefreshLayout refreshLayout;
    private RecyclerView rv_commentList;
    private RecyclerView rv_lists;
    private ScrollCalculatorHelper scrollCalculatorHelper;
    /**
     * Search keyword from the intent, sent as searchName with every page request.
     */
    private String searchName;
    private SearchVideoListModel searchVideoListModel;
    private ShareVideoCountModel shareVideoCountModel;
    private TextView tv_commentCountTitle;
    private String userToken;
    private RecyclerRecommendAdapter videoAdapter;
    /**
     * Comment count taken from the comment event's hint; showCommentDialog shows it as the popup
     * title.
     */
    private String videoCommentCount;
    private VideoCommentListAdapter videoCommentListAdapter;
    private VideoCommentListModel videoCommentListModel;
    private VideoInfoCountModel videoInfoCountModel;
    private VideoInfoModel videoInfoModel;

    //分页
    private boolean isRefresh = false;
    //是否加载更多操作
    private boolean isLoadMore = false;
    //是否登录或退出登录
    private boolean isLoginStatus = false;
    /**
     * Holds the page number the server last reported; initData derives the next request from it.
     */
    private int currentPage = 0;
    /**
     * Page size sent as perPage; a reply holding exactly this many items means more pages may
     * follow, and a shorter one marks the end.
     */
    private final int PAGECOUNT = 30;
    //是否到最后一页
    private boolean isListLoop = false;

    /**
     * While true, the next successful load calls UIUtils.setVideoType with one item's width and
     * height and then clears it; refresh and a token change set it again.
     */
    private boolean isVideoTextMesure = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_video_list_player);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);   //设置状态栏文字颜色为深色
        }
        UILApplication.getInstance().addActivity(this);

        // These options go to the shared GSYVideoManager and its default cache is cleared here,
        // ahead of initView building the list and its players.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(4, "packet-buffering", 0));
        list.add(new VideoOptionModel(1, "infbuf", 1));
        list.add(new VideoOptionModel(1, "timeout", 20 * 1000));
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoManager.instance().clearAllDefaultCache(this);

        // Read once; onResume compares the stored token with this value to detect a login or
        // logout that happened on another screen.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        searchVideoListModel = new SearchVideoListModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();
        list_comments = new ArrayList<>();
        // The intent's list may be missing, so null is replaced below by an empty list, and every
        // later size check can rely on a non-null list.
        list_videos = getIntent().getParcelableArrayListExtra("lists");
        currItemPos = getIntent().getIntExtra("currItemPos", 0);
        currentPage = getIntent().getIntExtra("currentPage", 1);
        if (list_videos == null) {
            list_videos = new ArrayList<>();
        }
        // Starts at the same index as currItemPos, so collect, count and info updates aim at the
        // item shown first.
        currentPos = getIntent().getIntExtra("currItemPos", 0);
        searchName = getIntent().getStringExtra("search");
        // Must run after the fields above are set, since it calls initData and updateVideoInfo,
        // which read list_videos, userToken and searchName.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns, and EventBus throws if the same
        // subscriber registers twice; the matching unregister is in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Dispatches item events by their message string; a message that matches none of the four
     * branches is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        if (eventItem.getMsg().equals("recommendvideolist_collect")) {
            if (UIUtils.isNetworkAvailable()) {
                int pos = eventItem.getPos();
                String id = eventItem.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", id);
                // The choice uses the collect flag of the item at currentPos, where the string
                // "true" means already collected; the reply arrives in onCancelVideoCollectSuccess
                // or onCollectVideoSuccess.
                if (currentPos < list_videos.size() && currentPos >= 0) {
                    if (list_videos.get(currentPos).getCollect().equals("true")) {
                        //已收藏
                        cancelVideoCollectModel.cancelVideoCollect(params, this);
                    } else {
                        //未收藏
                        collectVideoModel.collectVideo(params, this);
                    }
                }

            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (eventItem.getMsg().equals("recommendVideoList_back")) {
            // Restarts the player inside the first child currently laid out, under the same Wi-Fi
            // rule as startPlayLogic.
            if (linearLayoutManager != null) {
                View firstChild = linearLayoutManager.getChildAt(0);
                GSYBaseVideoPlayer gsyBaseVideoPlayer = firstChild == null ? null : (GSYBaseVideoPlayer) firstChild.findViewById(R.id.video_item_sv_video);
                if (gsyBaseVideoPlayer != null) {
                    startPlayLogic(gsyBaseVideoPlayer, this);
                }
            }
        } else if (eventItem.getMsg().equals("recommentvideolist_comment")) {
            if (UIUtils.isNetworkAvailable()) {
                // The hint is stored before the request so the popup built by
                // onVideoCommentListSuccess can show the count at once.
                videoCommentCount = eventItem.getHint();
                String vid = eventItem.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", vid);
                videoCommentListModel.getVideoCommentList(params, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (eventItem.getMsg().equals("recommendvideolist_share")) {
            if (UIUtils.isNetworkAvailable()) {
                String shareID = eventItem.getId();
                Map<String, String> params = new HashMap<>();
                // Only the video id is sent, with no user token; the success callback then
                // refreshes that video's counts.
                params.put("relateID", shareID);
                shareVideoCountModel.shareVideoCount(params, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }
    
    /**
     * On Wi-Fi the player starts at once; otherwise the Wi-Fi reminder preference, true by
     * default, pauses all playback, and only when the user has turned it off does the video play
     * over mobile data.
     */
    private void startPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {
        if (CommonUtil.isWifiConnected(context)) {
            gsyBaseVideoPlayer.startPlayLogic();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
            if (sharedPreferences.getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                GSYVideoManager.onPause();
            } else {
                gsyBaseVideoPlayer.startPlayLogic();
            }
        }
    }

    /**
     * Index of the item snapped into view; written by the snap helper and by the idle-scroll
     * check, read by the collect and count callbacks.
     */
    private int currentPos = 0;

    /**
     * Wires the refresh header and footer, issues the first page request, then builds the list
     * with its adapter, snap helper, swipe handling and scroll listener that drives autoplay.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.recommendvideolistplayer_iv_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.recommendvideolistplayer_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.recommendvideolistplayer_rv_lists);

        //刷新控制
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setBackgroundColor(Color.argb(0, 255, 255, 255));
        classicsHeader.setAccentColor(Color.rgb(255, 200, 11));
        classicsHeader.setFinishDuration(0);
        refreshLayout.setRefreshHeader(classicsHeader);
        //加载更多控制
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.rgb(0, 0, 0));
        classicsFooter.setAccentColor(Color.rgb(0, 0, 0));
        refreshLayout.setRefreshFooter(classicsFooter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Playback stops before a refresh, since onSearchVideoListSuccess clears and
                // rebuilds the list.
                GSYVideoManager.onPause();
                isRefresh = true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With this flag set, initData asks for currentPage + 1.
                isLoadMore = true;
                initData();
            }
        });
        // The footer starts almost flat; onSearchVideoListSuccess raises it to 60 once a full page
        // arrives, so load-more only gets visible height after a full page.
        refreshLayout.setFooterHeight(0.1f);
        refreshLayout.setReboundDuration(2);
        refreshLayout.setFooterMaxDragRate(5f);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);//是否在加载完成时滚动列表显示新的内容
        // A passed list already holds its page, so the first request asks for the next one.
        if (list_videos.size() > 0) {
            isLoadMore = true;
        }
        // Results are merged in onSearchVideoListSuccess, which also decides whether the adapter
        // is fully or partly notified.
        initData();

        // Asks for fresh counts and collect state for the starting item.
        updateVideoInfo(currentPos);

        // The helper gets the player view id and the screen height and is fed visible positions
        // and scroll states by the listener below.
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_sv_video, 0, CommonUtil.getScreenHeight(this));
        videoAdapter = new RecyclerRecommendAdapter(this, list_videos, false);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);
        // Called on a fling; the target becomes currentPos and its info is requested. The target
        // can be RecyclerView.NO_POSITION (-1), which the bounds checks here and in
        // updateVideoInfo filter out.
        PagerSnapHelper snapHelper = new PagerSnapHelper() {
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
        // A left swipe opens the uploader's page for type "1" or the shop video list for types "2"
        // and "3"; notifyItemChanged and the translation reset put the swiped row back rather than
        // removing it, and other types only get the rebind.
        MySimpleCallback simpleCallback = new MySimpleCallback(){
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                videoAdapter.notifyItemChanged(position);
                if (direction == ItemTouchHelper.LEFT) {
                    if (list_videos.get(position).getType().equals("1")) {
                        viewHolder.itemView.setTranslationX(0);
                        Intent intent = new Intent(SearchVideoListPlayerActivity.this, TouristInfoActivity.class);
                        intent.putExtra("userID", list_videos.get(position).getUid());
                        intent.putExtra("userName", list_videos.get(position).getUpload_name());
                        intent.putExtra("head", list_videos.get(position).getHead());
                        intent.putExtra("inType", 2);
                        startActivity(intent);
                    } else if (list_videos.get(position).getType().equals("2") ||
                            list_videos.get(position).getType().equals("3")) {
                        viewHolder.itemView.setTranslationX(0);
                        Intent intent = new Intent(SearchVideoListPlayerActivity.this, ShopVideoListActivity.class);
                        intent.putExtra("inType", 2);
                        intent.putExtra("storeID", list_videos.get(position).getStore_id());
                        startActivity(intent);
                    }
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(rv_lists);
        // An out-of-range passed index leaves the list at the top.
        if (currItemPos < list_videos.size()) {
            rv_lists.scrollToPosition(currItemPos);
        }
        isFirst = true;

        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstVisibleItem, lastVisibleItem;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the first fully visible item becomes current if it
                // changed; this catches slow drags that never reach findTargetSnapPosition. The
                // finder returns -1 when no item is fully visible, which the pos >= 0 test
                // rejects.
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
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The difference is one less than the number of visible rows; e.g. first 3 and
                // last 4 gives 1, so the helper is told 2.
                int visibleCount = lastVisibleItem - firstVisibleItem;
                scrollCalculatorHelper.onScroll(firstVisibleItem, lastVisibleItem, visibleCount + 1);
                // Only the first onScrolled after layout does this, so the helper picks a player
                // to start before any real scroll.
                if (isFirst) {
                    isFirst = false;
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
                }
            }

        });
        iv_back.setOnClickListener(this);
    }

    /**
     * The position travels as the string currPos and returns with the reply, so onVideoInfoSuccess
     * updates that row even if the user has scrolled on; e.g. row 5 is sent as "5".
     */
    private void updateVideoInfo(int currentPos) {
        if (currentPos < list_videos.size() && currentPos >= 0) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", list_videos.get(currentPos).getRelate_id());
            params.put("currPos", "" + currentPos);
            videoInfoModel.getVideoInfo(params, this);
        }
    }


    /**
     * Picks the page in a fixed order: refresh resets to 1, load-more adds 1, and end-of-list
     * resets to 1 again. E.g. arriving with currentPage 2 and a list, the first request asks for
     * 3; after a short final page sets isListLoop, the next load asks for page 1 and the list
     * wraps to its start.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            rv_lists.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 1;
                isVideoTextMesure = true;
            }
            if (isLoadMore) {
                currentPage = currentPage + 1;
            }
            if (isListLoop) {
                currentPage = 1;
            }

            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            // A stored page of 0 is never sent; the first page is 1.
            if (currentPage == 0) {
                currentPage = 1;
            }
            params.put("page", currentPage + "");
            params.put("perPage", "" + PAGECOUNT);
            params.put("searchName", searchName);
            searchVideoListModel.searchVideoList(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player whenever the screen leaves the foreground.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A different stored token means the user logged in or out elsewhere; the list is emptied
        // and page 1 is reloaded with the new token, and isLoginStatus makes the callback do a
        // full rebind and restart playback.
        SharedPreferences sharedPreferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        String token = sharedPreferences.getString(ConstantUtil.SPS_TOKEN, "");
        if (!userToken.equals(token)) {
            userToken = token;
            list_videos.clear();
            videoAdapter.notifyDataSetChanged();
            isLoginStatus = true;
            isVideoTextMesure = true;
            currentPage = 1;
            initData();
        }
        // Playback resumes under the same rule as startPlayLogic: always on Wi-Fi, on mobile data
        // only if the reminder is turned off.
        if (UIUtils.isWifiNet()) {
            GSYVideoManager.onResume();
        } else {
            if (!sharedPreferences.getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                GSYVideoManager.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed first so it does not outlive the activity's window.
        if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
            commentPopupWindow.dismiss();
        }
        super.onDestroy();
        // Releases every player; the unregister pairs with the register in onStart.
        GSYVideoManager.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a full-screen popup each time it is called and stores the title, list and input views
     * in fields that the count, comment and send callbacks update later; a blank count shows as
     * zero.
     */
    private void showCommentDialog(String vid) {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_outside = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_outside);
        tv_commentCountTitle = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
        ImageView iv_close = (ImageView) view.findViewById(R.id.videoitem_menu_comment_iv_close);
        rv_commentList = (RecyclerView) view.findViewById(R.id.videoitem_menu_comment_rv_lists);
        et_comment = (EditText) view.findViewById(R.id.videoitem_menu_comment_et_comment);
        TextView tv_send = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_send);
        TextView tv_none = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_none);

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

        videoCommentListAdapter = new VideoCommentListAdapter(this, list_comments);
        rv_commentList.setLayoutManager(new LinearLayoutManager(this));
        rv_commentList.setItemAnimator(new DefaultItemAnimator());
        rv_commentList.setAdapter(videoCommentListAdapter);

        // Blank input only shows a toast; otherwise the comment goes to addVideoComment for the id
        // this popup was built with.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString();
                if (StringUtils.isNotBlank(content)) {
                    addVideoComment(vid, content);
                } else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });

        // The popup is focusable so the input field can take the keyboard, and the interceptor
        // returning false lets every touch reach the popup's views.
        commentPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        commentPopupWindow.setTouchable(true);
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));

        // The window is dimmed to 0.7 while the popup shows, and the dismiss listener restores 1.
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
        commentPopupWindow.update();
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

    /**
     * Sets the alpha of the whole activity window, from 0 (clear) to 1 (opaque), with
     * FLAG_DIM_BEHIND added on each call.
     */
    private void darkenBackground(Float 透明度) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 透明度;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Without a token the comment is not sent; the login screen opens with isNotLogin set instead.
     */
    private void addVideoComment(String vid, String content) {
        if (StringUtils.isNotBlank(userToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", vid);
            params.put("content", content);
            addVideoCommentModel.addVideoComment(params, this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommendvideolistplayer_iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Marks the current item collected and rebinds it with payload 0, then asks for the id's
     * counts with the id wrapped in brackets, e.g. id 42 is sent as "[42]"; a blank id does
     * nothing.
     */
    @Override
    public void onCollectVideoSuccess(String relateID) {
        if (StringUtils.isNotBlank(relateID)) {
            if (currentPos < list_videos.size() && currentPos >= 0) {
                list_videos.get(currentPos).setCollect("true");
                videoAdapter.notifyItemChanged(currentPos, 0);
            }
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Mirror of onCollectVideoSuccess: clears the collect flag, rebinds with payload 0 and
     * refreshes the counts.
     */
    @Override
    public void onCancelVideoCollectSuccess(String relateID) {
        if (StringUtils.isNotBlank(relateID)) {
            if (currentPos < list_videos.size() && currentPos >= 0) {
                list_videos.get(currentPos).setCollect("false");
                videoAdapter.notifyItemChanged(currentPos, 0);
            }
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Merges one page: a refresh replaces the list, any other load appends, and the page size of
     * the reply decides whether more pages may follow.
     */
    @Override
    public void onSearchVideoListSuccess(List<VideoItem> list, int currentPage, int allPage) {
        boolean refreshList = false;

        if (isRefresh) {
            list_videos.clear();
            isRefresh = false;
            refreshList = true;
            // The header closes after 500 ms; the refreshList flag later picks a full rebind
            // instead of a range insert.
            refreshLayout.finishRefresh(500);
        }

        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore(0);
        }
        // The server's page number replaces the local one, so the next load-more counts from what
        // actually came back.
        this.currentPage = currentPage;

        if (list != null) {
            for (VideoItem videoItem : list) {
                list_videos.add(videoItem);
            }
            // A null list changes neither isListLoop nor the footer; a short or empty page sets
            // isListLoop so the next request wraps to page 1.
            if (list.size() == PAGECOUNT) {
                refreshLayout.setFooterHeight(60);
                isListLoop = false;
                if (isVideoTextMesure) {
                    isVideoTextMesure = false;
                    // After a full page the video type is taken from item 0; otherwise the check
                    // below uses currItemPos when it is in range.
                    UIUtils.setVideoType(list_videos.get(0).getWidth(), list_videos.get(0).getHeight());
                }
            } else {
                isListLoop = true;
            }
        }
        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            if (isVideoTextMesure) {
                isVideoTextMesure = false;
                if (currItemPos < list_videos.size()) {
                    UIUtils.setVideoType(list_videos.get(currItemPos).getWidth(), list_videos.get(currItemPos).getHeight());
                }
            }
        } else {
            rv_lists.setVisibility(View.GONE);
        }
        videoAdapter.setListData(list_videos);
        // A refresh rebinds everything and restarts playback at the top, then returns so the range
        // insert below is skipped.
        if (refreshList) {
            videoAdapter.notifyDataSetChanged();
            if (list_videos.size() > 0) {
                //刷新完
                updateCurrentPlay();
            }
            return;
        }
        // After a token change the list was rebuilt from empty, so it gets a full rebind;
        // otherwise only the new rows are announced, e.g. 30 rows plus 30 new gives an insert of
        // 30 at position 30.
        if (isLoginStatus) {
            isLoginStatus = false;
            videoAdapter.notifyDataSetChanged();
            updateCurrentPlay();
        } else if (list != null) {
            videoAdapter.notifyItemRangeInserted(list_videos.size() - list.size(), list.size());
        }
    }

    /**
     * One second later, on a Handler of the main thread, the helper is flagged as refreshed, told
     * that item 0 is the one visible item and then sent an idle state, so it starts the top video.
     */
    private void updateCurrentPlay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新后触发一次第一帧加载播放（位置[0,1]）
                scrollCalculatorHelper.setRefresh(true);
                scrollCalculatorHelper.onScroll(0, 0, 1);
                scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
            }
        }, 1000);
    }


    @Override
    public void onSearchVideoListTokenError() {
        // The animations are stopped and the flags cleared so the next pull starts from a clean
        // state.
        if (isRefresh) {
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * A null list does nothing, and no popup opens. If the popup is already showing, its list gets
     * a new adapter over the refilled comments and the empty text is toggled; otherwise the popup
     * is built now.
     */
    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> list, String vid) {
        if (list != null) {
            list_comments.clear();
            for (VideoCommentItem videoCommentItem : list) {
                list_comments.add(videoCommentItem);
            }

            if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
                videoCommentListAdapter = new VideoCommentListAdapter(this, list_comments);
                rv_commentList.setLayoutManager(new LinearLayoutManager(this));
                rv_commentList.setItemAnimator(new DefaultItemAnimator());
                rv_commentList.setAdapter(videoCommentListAdapter);
                TextView tv_none = (TextView) commentPopupWindow.getContentView().findViewById(R.id.videoitem_menu_comment_tv_none);
                tv_none.setVisibility(list_comments.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                showCommentDialog(vid);
            }
        }
    }

    @Override
    public void onVideoCommentListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Clears the input and reloads the comment list, which refreshes the open popup, then asks for
     * the video's counts to update the title.
     */
    @Override
    public void onAddVideoCommentSuccess(String vid) {
        UIUtils.showToast("评论成功");
        et_comment.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        params.put("relateID", vid);
        videoCommentListModel.getVideoCommentList(params, this);

        params.put("relateIDs", "[" + vid + "]");
        videoInfoCountModel.getVideoInfoCount(params, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * Only the first entry is used, and only when its id matches the current item; that item's
     * counts and the popup title are then updated. The rebind with payload 2 runs for the current
     * row whenever it is in range.
     */
    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> list) {
        if (list != null && list.size() > 0) {
            VideoInfoCountItem videoInfoCountItem = list.get(0);
            if (currentPos < list_videos.size() && currentPos >= 0) {
                if (videoInfoCountItem.getRelate_id().equals(list_videos.get(currentPos).getRelate_id())) {
                    list_videos.get(currentPos).setComment_count(videoInfoCountItem.getComment_count());
                    list_videos.get(currentPos).setShare_count(videoInfoCountItem.getShare_count());
                    list_videos.get(currentPos).setCollect_count(videoInfoCountItem.getCollect_count());

                    // The title field stays set after the first popup, even once it is dismissed.
                    if (tv_commentCountTitle != null) {
                        if (StringUtils.isNotBlank(videoInfoCountItem.getComment_count())) {
                            tv_commentCountTitle.setText(videoInfoCountItem.getComment_count() + "条评论");
                        } else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                videoAdapter.notifyItemChanged(currentPos, 2);
            }
        }
    }

    @Override
    public void onVideoInfoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * currPos is the string set by updateVideoInfo; a null or non-numeric value falls back to
     * currentPos. The collect flag and counts are copied and the row rebinds with payload 3.
     */
    @Override
    public void onVideoInfoSuccess(VideoItem videoItem, String currPos) {
        if (videoItem != null) {
            int pos = StringUtils.isNumeric(currPos) ? Integer.parseInt(currPos) : currentPos;
            if (pos < list_videos.size() && pos >= 0) {
                list_videos.get(pos).setCollect_count(videoItem.getCollect_count());
                list_videos.get(pos).setComment_count(videoItem.getComment_count());
                list_videos.get(pos).setCollect(videoItem.getCollect());
                list_videos.get(pos).setShare_count(videoItem.getShare_count());
                videoAdapter.notifyItemChanged(pos, 3);
            }

        }
    }

    @Override
    public void onVideoInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * After a share is counted, the id's counts are fetched again in the same bracketed form as
     * the collect callbacks.
     */
    @Override
    public void onShareVideoCountSuccess(String vid) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + vid + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

}
