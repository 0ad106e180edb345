/*
 * Runs a feed of shop videos in a RecyclerView whose rows autoplay as they scroll. It also handles
 * share, collect and comment actions on those videos. Pull-to-refresh, load-more, resume and login
 * changes all go through initData, which pages through a location-based list request. The fragment
 * passes itself as the listener to eight request models, and each reply comes back through the
 * matching Success or TokenError callback. EventBus events from the rows start the actions and
 * store the tapped row in clickPos. The callbacks then update list_videos at that index and notify
 * the adapter with a payload.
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
import com.talvotia.mtx.activity.HomeShopVideoListPlayerActivity;
import com.talvotia.mtx.activity.LoginActivity;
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
import com.talvotia.mtx.video.RecyclerShopAdapter;
import com.talvotia.mtx.video.ScrollCalculatorHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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
 * Each model call passes this fragment as its listener, so every request answers through one of
 * the on...Success or on...TokenError methods below; every TokenError handler opens LoginActivity
 * when a network is available and otherwise only shows a toast.
 */
public class ShopVideoFragment extends BaseFragment implements AllVideoListListener, VideoInfoListener, ShareVideoCountListener, VideoCommentListListener, VideoInfoCountListener, AddVideoCommentListener, CollectVideoListener, CancelVideoCollectListener {
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private LinearLayout ll_loading;
    private ImageView iv_none;
    private TextView tv_none;

    private AllVideoListModel allVideoListModel;
    private VideoInfoModel videoInfoModel;
    private ShareVideoCountModel shareVideoCountModel;
    private VideoInfoCountModel videoInfoCountModel;
    private VideoCommentListModel videoCommentListModel;
    private AddVideoCommentModel addVideoCommentModel;
    private CollectVideoModel collectVideoModel;
    private CancelVideoCollectModel cancelVideoCollectModel;

    private RecyclerShopAdapter videoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ScrollCalculatorHelper scrollCalculatorHelper;
    /**
     * Set in onScrolled and read by refreshVisiableData on resume; until the first onScrolled both
     * are 0, so only row 0 is refreshed.
     */
    private int firstVisibleItem,lastVisibleItem;
    private boolean isFirst;//保证recyclerview刚进来是加载第一个可见视频
    private boolean isVisiable = true;//当前fragment是否可见

    private boolean isRefresh = false;//是否是下拉刷新
    private boolean isLoadMore = false;//是否是上拉加载
    private boolean isLoginStatus = false;//是否在可见情况下登陆
    /**
     * Guards the single extra initData call that onAllVideoListSuccess makes when the list holds
     * exactly one video; refresh and token change set it back to true.
     */
    private boolean isInitVideoData = true;//是否只加载过且只加载了一条视频记录
    private boolean isHomeVideoHidden = false;
    /**
     * Becomes true when a page arrives with fewer than PAGECOUNT items and false on a full page;
     * while true, initData requests page 1 whatever the other flags say.
     */
    private boolean isListLoop = false;//是不是在当前地区循环

    private String latitude, longitude;
    private String userToken;
    /**
     * Sent as "page" by initData, then overwritten by the page number the list reply reports.
     */
    private int currentPage = 1;
    /**
     * Sent as "perPage"; a reply of exactly this many items counts as a full page that may have
     * more after it.
     */
    private final int PAGECOUNT = 30;
    /**
     * The same list instance is handed to the adapter, to setListData and, cast to ArrayList, to
     * the full-screen player activity.
     */
    private List<VideoItem> list_videos;

    /**
     * Shared by share, collect, comment and count callbacks; only the most recent click is kept.
     */
    private int clickPos = 0;//点击的是哪一个

    //评论
    private PopupWindow commentPopupWindow;
    private TextView tv_commentCountTitle;//评论总数
    private RecyclerView rv_commentList;
    private EditText et_comment;//评论内容
    private VideoCommentListAdapter videoCommentListAdapter;

    private List<VideoCommentItem> list_comments;
    /**
     * Comes from the event hint on a comment tap and becomes the popup title; blank gives "0条评论".
     */
    private String videoCommentCount;

    /**
     * Lets UIUtils.setVideoType run once per refresh, using the first video's width and height,
     * and only after a full page has been appended.
     */
    private boolean isVideoTextMesure = true;//是否重新测量videotextureview宽高

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.fragment_shop_video);
        // Three IjkMediaPlayer options are registered globally on GSYVideoManager before any row
        // player exists.
        List<VideoOptionModel> list = new ArrayList<>();
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        list.add(videoOptionModel);
        VideoOptionModel videoOptionModel2 =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
        list.add(videoOptionModel2);
        VideoOptionModel videoOptionModel3 =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 20000);
        list.add(videoOptionModel3);
        GSYVideoManager.instance().setOptionModelList(list);
        // Clears GSYVideoManager's default cache for this context each time the fragment content
        // is created.
        GSYVideoManager.instance().clearAllDefaultCache(getContext());

        allVideoListModel = new AllVideoListModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();

        //从本地获取token
        SharedPreferences sp_username = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // An empty default means no login. onResume compares against this value to detect a login
        // or logout, and addVideoComment redirects to LoginActivity while it is blank.
        userToken = sp_username.getString(ConstantUtil.SPS_TOKEN, "");
        //从本地获取经纬度
        SharedPreferences sp_loc = getContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
        // Falls back to the DEFAULT_LAT and DEFAULT_LON constants when no location has been saved;
        // refresh reads both keys again.
        latitude = sp_loc.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = sp_loc.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

        // Both lists are created before initView because the adapter is built around list_videos
        // and the comment adapter around list_comments.
        list_videos=new ArrayList<VideoItem>();
        list_comments = new ArrayList<VideoCommentItem>();

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, but unregister happens only in onDestroy, so the check
        // prevents a second registration after a stop and restart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem event) {
        if (event.getMsg().equals("homevideo_hidden")) {
            // An id of "true" pauses the top row; any other id resumes only while this fragment is
            // visible and playback is allowed on the current network.
            if (event.getId().equals("true")) {
                isHomeVideoHidden = true;
                videoPause();
            } else {
                isHomeVideoHidden = false;
                if (isVisiable) {
                    // Playback is allowed on Wi-Fi, or on any network when the SPS_WIFIREMIND
                    // preference is false; with the default of true, non-Wi-Fi networks do not
                    // autoplay.
                    if (UIUtils.isWifiNet() || !getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                        videoPlay();
                    }
                }
            }
        }else if (event.getMsg().equals("shopvideolist_tolist")) {
            if (UIUtils.isNetworkAvailable()){
                int pos = event.getPos();
                // An index past the end falls back to the first item, e.g. size 30 and pos 30
                // gives 0.
                if (pos >= list_videos.size()) {
                    pos = 0;
                }
                Intent it = new Intent(getContext(), HomeShopVideoListPlayerActivity.class);
                it.putExtra("currItemPos",pos);
                // The list player gets the start index, the current page and the whole loaded
                // list, so it can continue from where this feed stands.
                it.putExtra("currentPage",currentPage);
                // The cast holds because list_videos is only ever assigned a new ArrayList in onCreateContent().
                ArrayList<VideoItem> lists = (ArrayList<VideoItem>) list_videos;
                it.putParcelableArrayListExtra("lists", lists);
                startActivity(it);
            }else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }else if (event.getMsg().equals("homeshopvideolist_back")){
            if (isVisiable){//从全屏列表返回，可见时播放视频
                if (UIUtils.isWifiNet()||!getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                    videoPlay();
                }
            }
        }else if (event.getMsg().equals("shopvideolist_share")){
            //分享
            if (UIUtils.isNetworkAvailable()){
                // clickPos holds only the latest share, collect or comment click. Every later success
                // callback applies its result to that position, whichever request it answers.
                clickPos = event.getPos();
                String relateid = event.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("relateID", relateid);
                // Only the relate id is sent, with no token; on success onShareVideoCountSuccess
                // asks for fresh counts for that video.
                shareVideoCountModel.shareVideoCount(map, this);
            }else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }else if (event.getMsg().equals("shopvideolist_comment")){
            //评论
            if (UIUtils.isNetworkAvailable()){
                // The hint carries the comment count that showCommentDialog puts in the popup
                // title.
                videoCommentCount=event.getHint();
                clickPos = event.getPos();
                String relateid = event.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("relateID", relateid);
                // The reply opens the comment popup, or refreshes it if it is already showing.
                videoCommentListModel.getVideoCommentList(map, ShopVideoFragment.this);
            }else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }else if (event.getMsg().equals("shopvideolist_collect")){
            //收藏
            if (UIUtils.isNetworkAvailable()){
                clickPos = event.getPos();
                String relateid = event.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("relateID", relateid);
                // Out-of-range positions send nothing. Otherwise the row's current collect string
                // decides the request: "true" sends a cancel, anything else sends a collect.
                if (clickPos < list_videos.size()&&clickPos>=0) {
                    if (list_videos.get(clickPos).getCollect().equals("true")){
                        cancelVideoCollectModel.cancelVideoCollect(map, ShopVideoFragment.this);
                    }else {
                        collectVideoModel.collectVideo(map, ShopVideoFragment.this);
                    }
                }
            }else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    /**
     * Starts the row's player on Wi-Fi as reported by CommonUtil. On other networks it starts only
     * when the reminder preference is off; with the reminder on it pauses the top row instead.
     */
    private void startPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {
        if (CommonUtil.isWifiConnected(context)) {
            gsyBaseVideoPlayer.startPlayLogic();
        } else {
            if (context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                videoPause();
            } else {
                gsyBaseVideoPlayer.startPlayLogic();
            }
        }
    }

    /**
     * Pauses the player without releasing it, so a later startPlayLogic can resume the same row.
     */
    private void stopPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
        gsyBaseVideoPlayer.onVideoPause();
    }

    /**
     * Acts on child index 0 of the layout manager, the topmost attached row; it does nothing
     * before layout or when that row has no player view.
     */
    public void videoPause() {
        if (linearLayoutManager != null && linearLayoutManager.getChildAt(0) != null) {
            GSYBaseVideoPlayer gsyBaseVideoPlayer =(GSYBaseVideoPlayer) linearLayoutManager.getChildAt(0).findViewById(R.id.video_shop_item_sv_video);
            if (gsyBaseVideoPlayer != null) {
                stopPlayLogic(gsyBaseVideoPlayer);
            }
        }
    }

    public void videoPlay() {
        if (linearLayoutManager != null && linearLayoutManager.getChildAt(0) != null) {
            GSYBaseVideoPlayer gsyBaseVideoPlayer = (GSYBaseVideoPlayer) linearLayoutManager.getChildAt(0).findViewById(R.id.video_shop_item_sv_video);
            if (gsyBaseVideoPlayer != null) {
                // Sets GSYVideoType's global show type back to 0 before starting, so the top row
                // plays with that display mode.
                GSYVideoType.setShowType(0);
                startPlayLogic(gsyBaseVideoPlayer, getContext());
            }
        }
    }

    private void initView() {
        // The loading view stays until the first list reply, or initData without network, hides
        // it.
        refreshLayout = (RefreshLayout) findViewById(R.id.fragment_shopvideo_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.fragment_shopvideo_rv_lists);
        ll_loading = (LinearLayout) findViewById(R.id.fragment_shopvideo_ll_loading);
        iv_none = (ImageView) findViewById(R.id.fragment_shopvideo_iv_none);
        tv_none = (TextView) findViewById(R.id.fragment_shopvideo_tv_none);

        // Shown from the start and hidden by the first list reply, by a token error, or by
        // initData when there is no network.
        ll_loading.setVisibility(View.VISIBLE);

        //1.视频列表刷新加载
        ClassicsHeader classicHeader = new ClassicsHeader(getContext());
        // A fully transparent header background, alpha 0, lets the content behind show through
        // while pulling.
        classicHeader.setBackgroundColor(Color.argb(0,255,255,255));//背景颜色要透明
        classicHeader.setAccentColor(Color.rgb(255, 200, 11));//字体颜色
        // A finish duration of 0 here; onAllVideoListSuccess still passes its own delay of 500 ms
        // to finishRefresh.
        classicHeader.setFinishDuration(0);
        refreshLayout.setRefreshHeader(classicHeader);

        ClassicsFooter classicsFooter = new ClassicsFooter(getContext());
        classicsFooter.setBackgroundColor(Color.rgb(255,255,255));
        classicsFooter.setAccentColor(Color.rgb(255, 200, 11));//字体颜色
        classicsFooter.setFinishDuration(0);
        refreshLayout.setRefreshFooter(classicsFooter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The flag must be set before initData, which reads it to reload location and
                // reset the page; the list reply or the no-network branch clears it.
                isRefresh = true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // initData raises currentPage by one because of this flag, unless isListLoop
                // forces page 1.
                isLoadMore = true;
                initData();
            }
        });

        //2.视频recyclerview操作
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_shop_item_sv_video, 0, CommonUtil.getScreenHeight(getContext()));
        // The scroll helper is given the player view id and a visible band from 0 to the screen
        // height, and picks the row to autoplay from scroll callbacks.
        videoAdapter = new RecyclerShopAdapter(getContext(), list_videos,false);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);
        // Armed here and disarmed on the first onScrolled, which starts autoplay once without
        // waiting for the user to scroll.
        isFirst = true;
        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: rows 2 to 4 visible gives a count of 4 - 2 + 1 = 3 for the helper.
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                scrollCalculatorHelper.onScroll(firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem + 1);
                // RecyclerView also calls onScrolled with zero deltas after a layout, so this runs
                // once data first appears. It passes state 0, the idle state, as if a scroll had
                // just ended.
                if (isFirst) {
                    isFirst = false;//第一次自动播放可见的第一帧，第一个不一定可见
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, 0);
                }
            }
        });
        // Runs after both listeners are attached, so the first reply can use the adapter and
        // scroll helper.
        initData();
    }


    /**
     * Builds and sends the video list request. The page is set in order: refresh sets 1, load-more
     * adds one, then isListLoop overrides with 1. Example: currentPage 2 with load-more gives 3,
     * but if the last page was partial it becomes 1.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
            if (isRefresh){
                //下拉要更新当前位置
                SharedPreferences sp_loc = getContext().getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
                latitude = sp_loc.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
                longitude = sp_loc.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);
                currentPage = 1;
            }
            if (isLoadMore){
                currentPage ++;
            }
            if (isListLoop){
                currentPage = 1;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            map.put("page", "" + currentPage);
            map.put("perPage", "" + PAGECOUNT);
            // type and recommend are fixed values sent with every list request.
            map.put("type", "" + 3);
            map.put("recommend", "" + 1);
            allVideoListModel.getAllVideoList(map, this);
        }else {
            // Without network no request goes out, so the pending refresh or load-more indicator
            // is closed at once and its flag cleared here.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            ll_loading.setVisibility(View.GONE);
            if (isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh(0);
            }
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore(0);
            }
        }
    }

    //评论弹出框
    private void showCommentDialog(final String relateid) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_outside=view.findViewById(R.id.videoitem_menu_comment_tv_outside);
        tv_commentCountTitle=view.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
        ImageView iv_close=view.findViewById(R.id.videoitem_menu_comment_iv_close);
        rv_commentList=view.findViewById(R.id.videoitem_menu_comment_rv_lists);
        et_comment=view.findViewById(R.id.videoitem_menu_comment_et_comment);
        TextView tv_send=view.findViewById(R.id.videoitem_menu_comment_tv_send);
        // This local tv_none belongs to the popup and hides the fragment's empty-state field of
        // the same name within this method.
        TextView tv_none=view.findViewById(R.id.videoitem_menu_comment_tv_none);

        if (StringUtils.isNotBlank(videoCommentCount)){
            tv_commentCountTitle.setText(videoCommentCount+"条评论");
        }else {
            tv_commentCountTitle.setText("0条评论");
        }
        // The empty-comments hint reflects list_comments as filled by onVideoCommentListSuccess
        // just before this call.
        if (list_comments.size()>0){
            tv_none.setVisibility(View.GONE);
        }else {
            tv_none.setVisibility(View.VISIBLE);
        }
        //初始化评论列表
        videoCommentListAdapter = new VideoCommentListAdapter(getContext(), list_comments);
        rv_commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_commentList.setItemAnimator(new DefaultItemAnimator());
        rv_commentList.setAdapter(videoCommentListAdapter);
        //发送评论
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment=et_comment.getText().toString();
                // Blank or whitespace-only text is rejected with a toast and no request is sent.
                if (StringUtils.isNotBlank(comment)){
                    addVideoComment(relateid,comment);
                }else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });
        // The fourth argument makes the popup focusable, so the EditText inside it can take
        // keyboard input.
        commentPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        commentPopupWindow.setTouchable(true);
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false intercepts nothing, so every touch reaches the popup's own
                // views.
                return false;
            }
        });
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
        // update() applies the settings changed after showAtLocation to the popup already on
        // screen.
        commentPopupWindow.update();
        // Dims the host window to alpha 0.7 while the popup is up; the dismiss listener sets it
        // back to 1.0.
        darkenBackground(0.7f);
        commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });
        commentPopupWindow.update();

        // The outside strip and the close icon both dismiss the popup, which fires the listener
        // that undims the window.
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


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisiable = false;
            videoPause();
        } else {
            isVisiable = true;
            if (UIUtils.isWifiNet()||!getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                videoPlay();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the top row whenever the host pauses, whatever the visibility flags say.
        super.onPause();
        videoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHomeVideoHidden) {
            //本地token变了，重新在广场获取数据
            SharedPreferences sp_username = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            String token = sp_username.getString(ConstantUtil.SPS_TOKEN, "");
            // Example: a token of "" at creation and a non-empty token after login differ, so the
            // feed is cleared and reloaded from page 1. isLoginStatus then makes the reply
            // autoplay the first row.
            if (!userToken.equals(token)) {
                userToken = token;
                list_videos.clear();
                videoAdapter.notifyDataSetChanged();
                isLoginStatus = true;//登陆
                isInitVideoData=true;//是否只加载过且只加载了一条视频记录
                currentPage = 1;
                initData();
            }
            //视频可见
            if (isVisiable) {
                //刷新可见区域的点赞等数据（暂停之后）
                refreshVisiableData();
                //播放
                if (UIUtils.isWifiNet() || !sp_username.getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                    videoPlay();
                }
            }
        }
    }

    /**
     * Sends one info request for each index in the last seen visible range that still exists in
     * the list.
     */
    private void refreshVisiableData() {
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (i < list_videos.size()) {
                updateVideoInfo(i);
            }
        }
    }

    /**
     * The index travels in the request as "currPos", and the reply is applied back to that index
     * rather than looked up by relate id.
     */
    private void updateVideoInfo(int pos) {
        if (pos < list_videos.size()&&pos>=0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("relateID", list_videos.get(pos).getRelate_id());
            map.put("currPos", "" + pos);
            videoInfoModel.getVideoInfo(map, ShopVideoFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
            commentPopupWindow.dismiss();
        }
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }


    //设置屏幕背景透明度渐变
    private void darkenBackground(Float bgcolor) {
        // Sets the alpha of the host Activity's window, which requires the context to be an
        // Activity, and adds FLAG_DIM_BEHIND on every call.
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = bgcolor;
        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)getContext()).getWindow().setAttributes(lp);
    }

    /**
     * With a token it sends the comment. Without one it opens LoginActivity with isNotLogin set,
     * and the typed text stays in the field.
     */
    private void addVideoComment(String relateid, String content) {
        if (StringUtils.isNotBlank(userToken)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("relateID", relateid);
            map.put("content", content);
            addVideoCommentModel.addVideoComment(map, ShopVideoFragment.this);
        }else {
            Intent it = new Intent(getContext(), LoginActivity.class);
            it.putExtra("isNotLogin",true);
            startActivity(it);
        }
    }


    @Override
    public void onAllVideoListSuccess(List<VideoItem> list,int page,int total) {
        ll_loading.setVisibility(View.GONE);
        boolean isDataRefresh = false;//是否是true刷新数据
        // isRefresh and isLoadMore are cleared here, or in initData when there is no network. A
        // request that is sent but does not succeed leaves them set for the next initData.
        if (isRefresh) {
            // A refresh replaces the list, so the single-video check and the one-time setVideoType
            // are armed again before the new items go in.
            isInitVideoData=true;//第一条视频需要重新initdata
            isVideoTextMesure =true;//需要重新测量
            list_videos.clear();
            isRefresh = false;
            refreshLayout.finishRefresh(500);
            isDataRefresh = true;
        }
        if (isLoadMore){
            isLoadMore = false;
            refreshLayout.finishLoadmore(0);
        }
        // The page reported by the server becomes the base for the next load-more.
        currentPage=page;
        if (list!=null) {
            for (VideoItem item : list) {
                list_videos.add(item);
            }
            // Example: 30 items mark a full page and clear isListLoop; 12 items set isListLoop, so
            // the next initData asks for page 1. A null list leaves the flag as it was.
            if (list.size() == PAGECOUNT) {
                refreshLayout.setFooterHeight(60);
                isListLoop=false;
                if (isVideoTextMesure){
                    isVideoTextMesure=false;
                    UIUtils.setVideoType(list_videos.get(0).getWidth(),list_videos.get(0).getHeight());
                }
            } else {
                isListLoop=true;
            }
        }
        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
            // A list holding exactly one video after a load triggers one more initData with the
            // flags as they now stand; clearing isInitVideoData first stops the reply from
            // repeating this.
            if (list_videos.size()==1&&isInitVideoData){
                isInitVideoData=false;
                initData();
            }
        } else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setText("当前地区还没有视频哦~");
            UIUtils.setNetImg(getContext(), R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none, false, false);
        }

        videoAdapter.setListData(list_videos);
        // Refresh and login both rebuild the whole list and, 1000 ms later, tell the scroll helper
        // that only row 0 is visible and scrolling is idle, so the first video autoplays. Other
        // replies insert only the new range.
        if (isDataRefresh) {
            //下拉刷新需要播放第一个可见视频
            videoAdapter.notifyDataSetChanged();
            if (list_videos.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollCalculatorHelper.setRefresh(true);
                        scrollCalculatorHelper.onScroll(0, 0, 1);
                        scrollCalculatorHelper.onScrollStateChanged(rv_lists, 0);
                    }
                }, 1000);
            }
        } else if (isLoginStatus) {
            //登陆之后 需要播放第一个可见视频
            isLoginStatus = false;
            videoAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollCalculatorHelper.setRefresh(true);
                    scrollCalculatorHelper.onScroll(0, 0, 1);
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, 0);
                }
            }, 1000);
        } else if (list != null) {
            // Example: 30 items already loaded plus 30 new gives notifyItemRangeInserted(30, 30).
            videoAdapter.notifyItemRangeInserted(list_videos.size() - list.size(), list.size());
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
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoSuccess(VideoItem info,String currpos) {
        if (info != null) {
            //1.修改当前pos的点赞数据
            int pos = Integer.parseInt(currpos);
            if (pos < list_videos.size()){
                list_videos.get(pos).setCollect_count(info.getCollect_count());
                list_videos.get(pos).setComment_count(info.getComment_count());
                list_videos.get(pos).setCollect(info.getCollect());
                list_videos.get(pos).setShare_count(info.getShare_count());
                videoAdapter.notifyItemChanged(pos, Integer.valueOf(3));
            }
        }
    }

    @Override
    public void onVideoInfoTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountSuccess(final String relateid) {
        if (UIUtils.isNetworkAvailable()){
            Map<String,String>map=new HashMap<>();
            map.put("relateIDs","["+relateid+"]");
            videoInfoCountModel.getVideoInfoCount(map,ShopVideoFragment.this);
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //分享按钮点击的回调，可能是分享评论等点赞数据发生变化
    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> list) {
        if (list!=null&&list.size()>0){
            //只传了一个，直接取第一个
            VideoInfoCountItem item=list.get(0);
            if (clickPos < list_videos.size()&&clickPos>=0) {
                if (item.getRelate_id().equals(list_videos.get(clickPos).getRelate_id())){
                    list_videos.get(clickPos).setComment_count(item.getComment_count());
                    list_videos.get(clickPos).setShare_count(item.getShare_count());
                    list_videos.get(clickPos).setCollect_count(item.getCollect_count());
                    //更新评论数据
                    if (tv_commentCountTitle!=null){
                        if (StringUtils.isNotBlank(item.getComment_count())){
                            tv_commentCountTitle.setText(item.getComment_count()+"条评论");
                        }else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                videoAdapter.notifyItemChanged(clickPos, Integer.valueOf(2));
            }
        }
    }

    @Override
    public void onVideoInfoCountTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //评论按钮点击回调（获取到评论数据）
    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> list,String relateid) {
        if (list!=null) {
            list_comments.clear();//先清除，以免有刷新
            for (VideoCommentItem item : list) {
                list_comments.add(item);
            }
            if (commentPopupWindow!=null&&commentPopupWindow.isShowing()){
                //刷新评论
                videoCommentListAdapter = new VideoCommentListAdapter(getContext(), list_comments);
                rv_commentList.setLayoutManager(new LinearLayoutManager(getContext()));
                rv_commentList.setItemAnimator(new DefaultItemAnimator());
                rv_commentList.setAdapter(videoCommentListAdapter);
                commentPopupWindow.getContentView().findViewById(R.id.videoitem_menu_comment_tv_none).setVisibility(list_comments.size() > 0 ? View.GONE : View.VISIBLE);
            }else {
                //弹出评论窗
                showCommentDialog(relateid);
            }
        }
    }

    @Override
    public void onVideoCommentListTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAddVideoCommentSuccess(String relateid) {
        UIUtils.showToast("评论成功");
        // Clears the input, then requests the comment list again; that reply refreshes the open
        // popup.
        et_comment.setText("");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userToken", userToken);
        map.put("relateID", relateid);
        videoCommentListModel.getVideoCommentList(map, this);
        //刷新评论数（列表和头布局）
        map.put("relateIDs", "["+relateid+"]");
        videoInfoCountModel.getVideoInfoCount(map, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelVideoCollectSuccess(String relateid) {
        if (StringUtils.isNotBlank(relateid)){
            if (clickPos < list_videos.size()&&clickPos>=0) {
                list_videos.get(clickPos).setCollect("false");
                videoAdapter.notifyItemChanged(clickPos, Integer.valueOf(0));
            }
            //刷新点赞数（列表和头布局）
            Map<String, String> map = new HashMap<String, String>();
            map.put("relateIDs", "["+relateid+"]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCollectVideoSuccess(String relateid) {
        if (StringUtils.isNotBlank(relateid)){
            if (clickPos < list_videos.size()&&clickPos>=0) {
                list_videos.get(clickPos).setCollect("true");
                videoAdapter.notifyItemChanged(clickPos, Integer.valueOf(0));
            }
            //刷新点赞数（列表和头布局）
            Map<String, String> map = new HashMap<String, String>();
            map.put("relateIDs", "["+relateid+"]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        if (UIUtils.isNetworkAvailable()){
            //token过期，退出登录
            startActivity(new Intent(getContext(),LoginActivity.class));
        }else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
