/*
 * Shows the videos matching a search term passed in the "search" intent extra, loading them page
 * by page into a RecyclerView and handling each row's play, share, comment and collect actions.
 * Row actions arrive as EventBus EventItem messages told apart by their msg string; each one
 * starts a request on one of the model objects, and the result comes back through the listener
 * methods this activity implements. Everything shares list_videos, the one list the adapter shows.
 * clickPos links a row action to its later response, and currentPage with isLoadMore drives
 * paging. A token error from any request opens LoginActivity. On resume, a changed stored token
 * reloads the whole list from page 1.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvotia.mtx.video.RecyclerVideoShopAdapter;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity implements every model listener, so it passes itself as the callback to each model
 * and receives all results here.
 */
public class SearchVideoListActivity extends BaseActivity implements View.OnClickListener, SearchVideoListListener,
    VideoInfoListener, ShareVideoCountListener, VideoInfoCountListener, VideoCommentListListener,
    AddVideoCommentListener, CollectVideoListener, CancelVideoCollectListener {
    private String searchName;
    private String userToken;
    private boolean isFirst;
    /**
     * Backing list shared with the adapter, which gets it in its constructor and again through
     * setListData. Event positions index into it. Pages are appended on success, and the list is
     * cleared only when onResume sees a new token.
     */
    private List<VideoItem> list_videos;
    /**
     * One list reused by every comment dialog: each comment list response clears and refills it,
     * and each VideoCommentListAdapter is built over this same instance.
     */
    private List<VideoCommentItem> list_comments;
    /**
     * True from a load-more trigger until its response or an offline failure. initData bumps
     * currentPage only while this is set.
     */
    private boolean isLoadMore = false;
    /**
     * Page numbering starts at 1. It is overwritten by the page number the server reports on
     * success and is handed to the player activity so it can keep paging.
     */
    private int currentPage = 1;
    /**
     * Page size sent as perPage. A page shorter than this is taken as the last one: asking for 20
     * and getting 13 disables load more.
     */
    private final int PAGECOUNT = 20;
    private RecyclerView rv_lists;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Written only in onScrolled. Both start at 0, so until the first scroll refreshVisiableData
     * refreshes just row 0.
     */
    private int firstVisibleItem, lastVisibleItem;
    private RecyclerVideoShopAdapter videoAdapter;
    private LinearLayout ll_loading;
    private RefreshLayout refreshLayout;
    /**
     * False between onPause and onResume.
     */
    private boolean isVisiable = true;
    /**
     * Index of the row last shared, collected or commented. The share, collect, uncollect and count responses
     * carry no position, so they are applied to whatever index this holds when they arrive.
     */
    private int clickPos = 0;
    private TextView tv_commentCountTitle;
    private PopupWindow commentPopupWindow;
    private RecyclerView rv_commentList;
    private EditText et_comment;
    private VideoCommentListAdapter videoCommentListAdapter;
    /**
     * Comment count taken from the tapped row's event hint. It fills the dialog title until a
     * count response replaces it.
     */
    private String videoCommentCount;
    //model
    private SearchVideoListModel searchVideoListModel;
    private VideoInfoModel videoInfoModel;
    private ShareVideoCountModel shareVideoCountModel;
    private VideoInfoCountModel videoInfoCountModel;
    private VideoCommentListModel videoCommentListModel;
    private AddVideoCommentModel addVideoCommentModel;
    private CollectVideoModel collectVideoModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    //控件
    private ImageView iv_back, iv_none, iv_searchClear;
    private TextView tv_none, tv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. The models, userToken and searchName must all be set before
        // initView, because initView ends in initData, which reads all three to send the first
        // search.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video_list);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryHome), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Registers this activity with the application-wide activity holder.
        UILApplication.getInstance().addActivity(this);
        // Player options are set on the shared GSYVideoManager singleton and its default cache is
        // cleared before any row player is bound in this screen.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 20000));
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoManager.instance().clearAllDefaultCache(this);
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // An empty token means not logged in. addVideoComment tests it with isNotBlank, and
        // onResume compares it to spot a login or logout made elsewhere.
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        //初始化model
        searchVideoListModel = new SearchVideoListModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        searchName = getIntent().getStringExtra("search");
        list_videos = new ArrayList<>();
        list_comments = new ArrayList<>();
        initView();
    }

    @Override
    public void onStart() {
        // onStart runs again on every return to the screen, but unregistering happens only in
        // onDestroy. The isRegistered guard stops EventBus from throwing on a second register.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        // Each branch checks the network first and shows the not-connected toast when it is
        // missing. The row position and relate id come from the event.
        if (eventItem.getMsg().equals("searchshopvideolist_tolist")) {
            if (UIUtils.isNetworkAvailable()) {
                int currItemPos = eventItem.getPos();
                // A position past the end, for example 25 when only 20 rows are loaded or after
                // the list was cleared, falls back to row 0.
                if (currItemPos >= list_videos.size()) {
                    currItemPos = 0;
                }
                Intent intent = new Intent(SearchVideoListActivity.this, SearchVideoListPlayerActivity.class);
                intent.putExtra("currItemPos", currItemPos);
                intent.putExtra("currentPage", currentPage);
                intent.putExtra("search", searchName);
                // The cast holds because list_videos is always the ArrayList made in onCreate. The
                // whole loaded list, the page and the search term are passed so the player
                // activity can show the same items and continue paging.
                intent.putParcelableArrayListExtra("lists", (ArrayList<? extends Parcelable>) list_videos);
                startActivity(intent);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (eventItem.getMsg().equals("searchshopvideolist_share")) {
            if (UIUtils.isNetworkAvailable()) {
                // clickPos is stored before the request, because the share count response and the
                // follow-up count response carry no position.
                clickPos = eventItem.getPos();
                String relateId = eventItem.getId();
                Map<String, String> map = new HashMap<>();
                map.put("relateID", relateId);
                shareVideoCountModel.shareVideoCount(map, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (eventItem.getMsg().equals("searchshopvideolist_comment")) {
            if (UIUtils.isNetworkAvailable()) {
                // The hint carries the comment count the row currently shows.
                videoCommentCount = eventItem.getHint();
                clickPos = eventItem.getPos();
                String relateId = eventItem.getId();
                Map<String, String> map = new HashMap<>();
                map.put("userToken", userToken);
                map.put("relateID", relateId);
                // The dialog is not opened here. onVideoCommentListSuccess opens it once the
                // comments arrive.
                videoCommentListModel.getVideoCommentList(map, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (eventItem.getMsg().equals("searchshopvideolist_collect")) {
            if (UIUtils.isNetworkAvailable()) {
                clickPos = eventItem.getPos();
                String relateId = eventItem.getId();
                Map<String, String> map = new HashMap<>();
                map.put("userToken", userToken);
                map.put("relateID", relateId);
                // The action depends on the row's current collect string: exactly "true" means
                // uncollect, and any other value means collect. An out-of-range position sends
                // nothing and shows nothing.
                if (clickPos < list_videos.size() && clickPos >= 0) {
                    if (list_videos.get(clickPos).getCollect().equals("true")) {
                        cancelVideoCollectModel.cancelVideoCollect(map, this);
                    } else {
                        collectVideoModel.collectVideo(map, this);
                    }
                }
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    /**
     * Looks up the views and shows the loading overlay. It then sets up footer-only load more with
     * pull-to-refresh disabled, binds the video adapter and starts the first search.
     */
    private void initView() {
        //初始化控件
        iv_back = findViewById(R.id.searchvideolist_iv_back);
        iv_none = findViewById(R.id.searchvideolist_iv_none);
        tv_none = findViewById(R.id.searchvideolist_tv_none);
        tv_search = findViewById(R.id.searchvideolist_tv_search);
        iv_searchClear = findViewById(R.id.searchvideolist_iv_clear);
        ll_loading = findViewById(R.id.searchvideolist_ll_loading);
        rv_lists = findViewById(R.id.searchvideolist_rv_lists);
        refreshLayout = (RefreshLayout) findViewById(R.id.searchvideolist_srl_lists);
        //初始化控件显示
        ll_loading.setVisibility(View.VISIBLE);
        tv_search.setText(searchName);
        // The empty-state image uses the same drawable as its image and both of its placeholders.
        UIUtils.setNetImg(this, R.drawable.img_mapsearch_none,
                iv_none, R.drawable.img_mapsearch_none, R.drawable.img_mapsearch_none,
                false, false);
        //设置refreshLayout
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setBackgroundColor(Color.rgb(255, 255, 255));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(classicsFooter);
        // Load more only sets the flag and calls initData, which increments currentPage before it
        // builds the request.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                isLoadMore = true;
                initData();
            }
        });
        // Near-zero heights keep the header and footer hidden. onSearchVideoListSuccess raises the
        // footer to 60 once a full page arrives.
        refreshLayout.setFooterHeight(0.1f);
        refreshLayout.setHeaderHeight(0.1f);
        refreshLayout.setEnableRefresh(false);
        //设置列表
        videoAdapter = new RecyclerVideoShopAdapter(this, list_videos, false);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);
        isFirst = true;
        // The scroll listener keeps the visible index range that onResume uses to refresh those
        // rows.
        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (isFirst) {
                    isFirst = false;
                }
            }
        });
        // isLoadMore is still false here, so this requests page 1.
        initData();
        iv_back.setOnClickListener(this);
        // The search text and the clear icon do the same as the back arrow: they return to the
        // previous screen.
        tv_search.setOnClickListener(this);
        iv_searchClear.setOnClickListener(this);
    }

    /**
     * 启动播放 for 列表
     */
    private void startPlayLogic(GSYBaseVideoPlayer videoPlayer, Context context) {
        if (CommonUtil.isWifiConnected(context)) {
            videoPlayer.startPlayLogic();
        } else {
            SharedPreferences sp = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            if (sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                videoPause();
            } else {
                videoPlayer.startPlayLogic();
            }
        }
    }

    /**
     * Stopping only pauses the player, so playback can later resume in the same view.
     */
    private void stopPlayLogic(GSYBaseVideoPlayer videoPlayer) {
        videoPlayer.onVideoPause();
    }

    public void videoPause() {
        // Only the layout manager's first attached child is used. The null checks cover an empty
        // list and a row whose layout lacks the player view.
        if (linearLayoutManager != null && linearLayoutManager.getChildAt(0) != null) {
            GSYBaseVideoPlayer gsyBaseVideoPlayer = linearLayoutManager.getChildAt(0).findViewById(R.id.video_shop_item_sv_video);
            if (gsyBaseVideoPlayer != null) {
                stopPlayLogic(gsyBaseVideoPlayer);
            }
        }
    }

    public void videoPlay() {
        if (linearLayoutManager != null && linearLayoutManager.getChildAt(0) != null) {
            GSYBaseVideoPlayer gsyBaseVideoPlayer = linearLayoutManager.getChildAt(0).findViewById(R.id.video_shop_item_sv_video);
            if (gsyBaseVideoPlayer != null) {
                // The show type is reset to the default before playback starts, so a type changed
                // elsewhere is not carried over.
                GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
                startPlayLogic(gsyBaseVideoPlayer, this);
            }
        }
    }

    /**
     * Builds a new full-screen popup on every call. tv_commentCountTitle, rv_commentList and
     * et_comment are reassigned each time, so later count, comment list and add-comment callbacks
     * update the most recently built dialog. relateId is captured for the send button.
     */
    private void showCommentDialog(final String relateId) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_outside = popupView.findViewById(R.id.videoitem_menu_comment_tv_outside);
        tv_commentCountTitle = popupView.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
        ImageView iv_close = popupView.findViewById(R.id.videoitem_menu_comment_iv_close);
        rv_commentList = popupView.findViewById(R.id.videoitem_menu_comment_rv_lists);
        et_comment = popupView.findViewById(R.id.videoitem_menu_comment_et_comment);
        TextView tv_send = popupView.findViewById(R.id.videoitem_menu_comment_tv_send);
        TextView tv_none = popupView.findViewById(R.id.videoitem_menu_comment_tv_none);
        // A blank count shows as 0 followed by the same fixed suffix.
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
        // Blank input is rejected with a toast. Otherwise the comment is posted, or LoginActivity
        // opens when no token is stored.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentContent = et_comment.getText().toString();
                if (StringUtils.isNotBlank(commentContent)) {
                    addVideoComment(relateId, commentContent);
                } else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });
        // The last argument makes the popup focusable, so the comment EditText can receive
        // keyboard input.
        commentPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        //设置popupwindow可触摸
        commentPopupWindow.setTouchable(true);
        // Returning false means the interceptor consumes no touch, so touches reach the popup's
        // own views normally.
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        commentPopupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
        commentPopupWindow.update();
        // Dims the activity window to 0.7 alpha while the dialog is open. The dismiss listener
        // below sets it back to 1, whichever way the dialog closes.
        darkenBackground(0.7f);
        commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        commentPopupWindow.update();
        // Tapping tv_outside or the close icon dismisses the popup, which also triggers the alpha
        // restore.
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

    @Override
    public void onPause() {
        // Pauses the first attached row's player when leaving the screen.
        super.onPause();
        videoPause();
        isVisiable = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After this assignment the isVisiable check below always passes.
        isVisiable = true;
        SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        String newToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        // userToken is never null because onCreate reads it with an empty default. A changed
        // value, such as after logging in from a token-error redirect, clears the list and reloads
        // from page 1 under the new token.
        if (!userToken.equals(newToken)) {
            userToken = newToken;
            list_videos.clear();
            videoAdapter.notifyDataSetChanged();
            currentPage = 1;
            initData();
        }
        if (isVisiable) {
            // Row counters and collect flags may have changed on other screens, so the visible
            // rows are fetched again. Playback then resumes under the same Wi-Fi rule as
            // startPlayLogic.
            refreshVisiableData();
            if (UIUtils.isWifiNet()) {
                videoPlay();
            } else {
                if (!sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                    videoPlay();
                }
            }
        }
    }

    /**
     * 刷新所有可见视频条目的状态
     */
    private void refreshVisiableData() {
        // Sends one info request per visible index still inside the list. With rows 2 to 4 visible
        // and only 3 items loaded, only row 2 is requested.
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (i < list_videos.size()) {
                updateVideoInfo(i);
            }
        }
    }

    private void updateVideoInfo(int position) {
        if (position < list_videos.size() && position >= 0) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("relateID", list_videos.get(position).getRelate_id());
            // The position travels as the string currPos so onVideoInfoSuccess can parse it and
            // write the response back to the same row.
            map.put("currPos", "" + position);
            videoInfoModel.getVideoInfo(map, SearchVideoListActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // An open comment popup is dismissed before the activity is torn down, and EventBus is
        // unregistered to match the register in onStart.
        if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
            commentPopupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 背景透明度处理
     */
    private void darkenBackground(Float bgcolor) {
        // Sets the whole window's alpha and adds FLAG_DIM_BEHIND on every call. The boxed Float is
        // unboxed into lp.alpha.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void addVideoComment(String relateId, String content) {
        // A blank token counts as logged out and opens LoginActivity with isNotLogin set. The new
        // token is picked up later in onResume.
        if (StringUtils.isNotBlank(userToken)) {
            //登录状态，调取网络
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("relateID", relateId);
            map.put("content", content);
            addVideoCommentModel.addVideoComment(map, SearchVideoListActivity.this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            startActivity(intent);
        }
    }

    private void initData() {
        // Only in load-more mode is currentPage incremented before the request: with page 1
        // loaded, load more asks for page 2. Offline, the flag is reset and the footer is stopped
        // so the user can trigger load more again.
        if (UIUtils.isNetworkAvailable()) {
            if (isLoadMore) {
                currentPage++;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("page", "" + currentPage);
            map.put("perPage", "" + PAGECOUNT);
            map.put("searchName", searchName);
            searchVideoListModel.searchVideoList(map, this);
        } else {
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    @Override
    public void onClick(View view) {
        // The three ids all lead back through onBackPressed.
        switch (view.getId()) {
            case R.id.searchvideolist_iv_back:
            case R.id.searchvideolist_tv_search:
            case R.id.searchvideolist_iv_clear:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSearchVideoListSuccess(List<VideoItem> items, int currentPage, int totalPage) {
        // A null item list leaves list_videos untouched, but the loading overlay is still hidden
        // and the empty state is still worked out from the rows already loaded.
        if (items != null) {
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
            for (VideoItem item : items) {
                list_videos.add(item);
            }
            // this is needed because the parameter shadows the field. The server's page number
            // replaces the local count.
            this.currentPage = currentPage;
            // A short page ends paging: 20 items keep load more enabled with a 60-high footer,
            // while 7 items disable it and stop the footer.
            if (items.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
                refreshLayout.setEnableLoadmore(false);
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.setFooterHeight(60);
            }
        }
        ll_loading.setVisibility(View.GONE);
        if (list_videos.size() > 0) {
            iv_none.setVisibility(View.GONE);
            tv_none.setVisibility(View.GONE);
            rv_lists.setVisibility(View.VISIBLE);
        } else {
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.VISIBLE);
            rv_lists.setVisibility(View.GONE);
        }
        // setListData receives the same list instance the adapter was built with, followed by a
        // full rebind.
        videoAdapter.setListData(list_videos);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchVideoListTokenError() {
        // Unlike the other token errors, a search token error also finishes this activity, because
        // it has no results to show.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoSuccess(VideoItem videoItem, String currPos) {
        if (videoItem != null) {
            // currPos is the index string set in updateVideoInfo. Collect count, comment count,
            // collect flag and share count are copied in, and payload 3 is passed to the adapter
            // for a partial rebind.
            int pos = Integer.parseInt(currPos);
            if (pos < list_videos.size()) {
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
        // Opens login but keeps this screen, so onResume can reload with the new token.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(SearchVideoListActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountSuccess(String relateId) {
        // After a share is counted, fresh counts are fetched for that one video. relateIDs is the
        // id wrapped in square brackets as a one-element list.
        if (UIUtils.isNetworkAvailable()) {
            //调取视频评论数接口
            Map<String, String> map = new HashMap<>();
            map.put("relateIDs", "[" + relateId + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountTokenError() {
        // Same login redirect as the other non-search token errors: this activity stays open.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> items) {
        if (items != null && items.size() > 0) {
            // Every count request in this activity sends a single id, so only the first item is
            // read. The counts are applied to clickPos only when its relate id matches. The title
            // of the last built comment dialog is updated too, even if that dialog is already
            // dismissed.
            VideoInfoCountItem infoItem = items.get(0);
            if (clickPos < list_videos.size() && clickPos >= 0) {
                if (infoItem.getRelate_id().equals(list_videos.get(clickPos).getRelate_id())) {
                    list_videos.get(clickPos).setComment_count(infoItem.getComment_count());
                    list_videos.get(clickPos).setShare_count(infoItem.getShare_count());
                    list_videos.get(clickPos).setCollect_count(infoItem.getCollect_count());
                    if (tv_commentCountTitle != null) {
                        if (StringUtils.isNotBlank(infoItem.getComment_count())) {
                            tv_commentCountTitle.setText(infoItem.getComment_count() + "条评论");
                        } else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                videoAdapter.notifyItemChanged(clickPos, 2);
            }
        }
    }

    @Override
    public void onVideoInfoCountTokenError() {
        // Opens login while keeping this screen open.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> items, String relateId) {
        // The list contents are replaced. If the popup is open, which happens when this call
        // follows a new comment, its adapter and empty label are rebuilt in place; otherwise this
        // first response opens the dialog.
        if (items != null) {
            list_comments.clear();
            for (VideoCommentItem item : items) {
                list_comments.add(item);
            }
            if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
                videoCommentListAdapter = new VideoCommentListAdapter(this, list_comments);
                rv_commentList.setLayoutManager(new LinearLayoutManager(this));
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
        // Opens login without opening the dialog.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(SearchVideoListActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAddVideoCommentSuccess(String relateId) {
        // Clears the input, fetches the comments again to refresh the open popup, then sends the
        // same map, now also holding relateIDs, to the count request so the row and the title show
        // the new total.
        UIUtils.showToast("评论成功");
        //清空数据并重新拉取数据
        et_comment.setText("");
        Map<String, String> map = new HashMap<>();
        map.put("userToken", userToken);
        map.put("relateID", relateId);
        videoCommentListModel.getVideoCommentList(map, this);
        //更新评论计数及页面显示
        map.put("relateIDs", "[" + relateId + "]");
        videoInfoCountModel.getVideoInfoCount(map, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        // Opens login so the user can retry posting after signing in.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(SearchVideoListActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelVideoCollectSuccess(String relateId) {
        // A blank id is ignored. Otherwise the row at clickPos shows not-collected with payload 0,
        // and its counts are fetched again so the collect count follows.
        if (StringUtils.isNotBlank(relateId)) {
            if (clickPos < list_videos.size() && clickPos >= 0) {
                list_videos.get(clickPos).setCollect("false");
                videoAdapter.notifyItemChanged(clickPos, 0);
            }
            Map<String, String> map = new HashMap<>();
            map.put("relateIDs", "[" + relateId + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        // Opens login while keeping this screen open.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCollectVideoSuccess(String relateId) {
        // Same as the uncollect case in reverse: the row at clickPos is set to "true" and its
        // counts are fetched again.
        if (StringUtils.isNotBlank(relateId)) {
            if (clickPos < list_videos.size() && clickPos >= 0) {
                list_videos.get(clickPos).setCollect("true");
                videoAdapter.notifyItemChanged(clickPos, 0);
            }
            Map<String, String> map = new HashMap<>();
            map.put("relateIDs", "[" + relateId + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        // Opens login; onResume reloads once the stored token has changed.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
