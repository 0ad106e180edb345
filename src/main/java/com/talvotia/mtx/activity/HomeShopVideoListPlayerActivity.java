/*
 * Shows a full-screen feed of videos, one item per page, starting from the list, position and page
 * number handed over in the intent and loading further pages from AllVideoListModel. Two values
 * tie the methods together: list_videos, which backs the adapter, and currentPos, which the snap
 * helper and the scroll listener update and which the collect, count and info callbacks use to
 * pick the item they change. Row actions arrive as EventBus messages and become model requests.
 * Their results come back through the listener methods this activity implements, where a success
 * updates the item and rebinds its row. onCreate must read the intent before calling initView,
 * which sends the first requests.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity passes itself as the callback to every model call, so each request ends in one of
 * its Success or TokenError methods. Most TokenError handlers open LoginActivity when the network
 * is up and show the no-connection toast otherwise.
 */
public class HomeShopVideoListPlayerActivity extends BaseActivity implements View.OnClickListener, CollectVideoListener, CancelVideoCollectListener, AllVideoListListener, VideoCommentListListener, AddVideoCommentListener, ShareVideoCountListener, VideoInfoCountListener, VideoInfoListener {
    private ImageView iv_back;
    private RecyclerView rv_lists;
    private RefreshLayout refreshLayout;

    private AllVideoListModel homeVideoListModel;
    /**
     * Read once in onCreate; it is an empty string when no token is stored, which addVideoComment
     * treats as logged out.
     */
    private String userToken;
    private String latitude;// 纬度
    private String longitude;// 经度

    /**
     * isRefresh and isLoadMore record which gesture started the pending list request. initData
     * reads them to choose the page, and the list callbacks clear them when the reply or token
     * error arrives.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Before the first reply this holds the intent's value (1 when absent). After that it holds
     * the page the server reported in onAllVideoListSuccess, and initData derives the next request
     * from it.
     */
    private int currentPage = 0;
    private final int PAGECOUNT = 30;//每页显示条数
    private List<VideoItem> list_videos;
    private RecyclerRecommendAdapter videoAdapter;
    private CollectVideoModel collectVideoModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    private LinearLayoutManager linearLayoutManager;
    private ScrollCalculatorHelper scrollCalculatorHelper;

    private boolean isListLoop = false;//判断加载的列表，是否是循环
    /**
     * Stays true until the first non-empty list reply has set the video type for currItemPos; a
     * refresh sets it back to true.
     */
    private boolean isVideoTextMesure = true;
    private int currentPos = 0;//当前滑动到的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_video_list_player);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent),0);
        //Android 6.0以上全屏代码
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//实现状态栏图标和文字颜色为暗色
        }
        UILApplication.getInstance().addActivity(this);

        // The player options are handed to the shared GSYVideoManager instance before any row is
        // built, and its default cache is cleared each time this screen is created.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 20 * 1000));
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoManager.instance().clearAllDefaultCache(this);

        // Token and coordinates come from two separate preference files; the coordinates fall back
        // to the ConstantUtil defaults when nothing is stored.
        SharedPreferences sp = this.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
        SharedPreferences spl = this.getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
        latitude = spl.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = spl.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        homeVideoListModel = new AllVideoListModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();
        list_comments = new ArrayList<VideoCommentItem>();
        // The caller may pass the list it already shows, the tapped position and its page; without
        // a list the screen starts empty and loads from the server. currItemPos keeps the entry
        // position, while currentPos is read from the same extra and then follows the user.
        list_videos = getIntent().getParcelableArrayListExtra("lists");
        currItemPos = getIntent().getIntExtra("currItemPos",0);
        currentPage = getIntent().getIntExtra("currentPage",1);
        if (list_videos == null)
            list_videos = new ArrayList<VideoItem>();
        currentPos = getIntent().getIntExtra("currItemPos", 0);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops repeated onStart calls from registering twice.
        // Unregistering happens only in onDestroy, so events still arrive while the activity is
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem item) {
        if (item.getMsg().equals("recommendvideolist_collect")) {//收藏（取消）
            if (UIUtils.isNetworkAvailable()) {
                item.getPos();
                String relateID = item.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("relateID", relateID);

                // The item at currentPos decides the direction: if its collect flag is the string
                // "true" the collection is cancelled, otherwise it is added. The relateID sent
                // comes from the event, and nothing is sent when currentPos is out of range.
                if(currentPos < list_videos.size() && currentPos >= 0){
                    if (list_videos.get(currentPos).getCollect().equals("true")) {
                        cancelVideoCollectModel.cancelVideoCollect(map,this);
                    } else {
                        collectVideoModel.collectVideo(map, this);
                    }
                }

            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }else if(item.getMsg().equals("recommendVideoList_back")){//返回刷新
            // Restarts playback in the first child view attached to the layout manager, when that
            // child holds a player with id video_item_sv_video, subject to the Wi-Fi rule in
            // startPlayLogic.
            if(linearLayoutManager != null){
                View firstChild = linearLayoutManager.getChildAt(0);
                GSYBaseVideoPlayer player = firstChild == null ? null : (GSYBaseVideoPlayer)firstChild.findViewById(R.id.video_item_sv_video);
                if (player != null) {
                    startPlayLogic(player,this);
                }
            }
        }else if (item.getMsg().equals("recommentvideolist_comment")) {//评论
            if (UIUtils.isNetworkAvailable()) {
                // The event's hint carries the comment count for the popup title. The popup itself
                // opens only after onVideoCommentListSuccess returns the list.
                videoCommentCount = item.getHint();
                String relatedID = item.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("userToken", userToken);
                map.put("relateID", relatedID);
                videoCommentListModel.getVideoCommentList(map, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }else if(item.getMsg().equals("recommendvideolist_share")){
            if(UIUtils.isNetworkAvailable()){
                String relatedID = item.getId();
                Map<String,String> map = new HashMap<String, String>();
                // The share request sends only relateID, without userToken.
                map.put("relateID",relatedID);
                shareVideoCountModel.shareVideoCount(map, this);
            }else{
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    /**
     * On Wi-Fi the player starts at once. Off Wi-Fi the SPS_WIFIREMIND preference decides: true,
     * which is also the value when it is unset, pauses the shared player instead, and false starts
     * playback on mobile data.
     */
    private void startPlayLogic(GSYBaseVideoPlayer player,Context context) {
        if (CommonUtil.isWifiConnected(context)) {
            player.startPlayLogic();
        } else {
            SharedPreferences sp =context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            boolean notwifi = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
            if(notwifi){
                GSYVideoManager.onPause();
            }else{
                player.startPlayLogic();
            }
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.recommendvideolistplayer_iv_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.recommendvideolistplayer_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.recommendvideolistplayer_rv_lists);
        // The header has a fully transparent background (alpha 0), a yellow accent and no finish
        // delay; the footer is drawn black on black.
        ClassicsHeader header = new ClassicsHeader(this);
        header.setBackgroundColor(Color.argb(0, 255, 255, 255));
        header.setAccentColor(Color.rgb(255, 200, 11));
        header.setFinishDuration(0);
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setBackgroundColor(Color.rgb(0, 0, 0));
        footer.setAccentColor(Color.rgb(0, 0, 0));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh pauses the current video before page 1 is requested again.
                GSYVideoManager.onPause();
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
        // The footer starts at a height of 0.1 and is raised to 60 by onAllVideoListSuccess once a
        // full page of PAGECOUNT items arrives. Load-more does not fire while the content does not
        // fill the screen.
        refreshLayout.setFooterHeight(0.1f);
        refreshLayout.setReboundDuration(2);
        refreshLayout.setFooterMaxDragRate(5.0f);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);

        // A passed list already holds its page, so the first request asks for the next one.
        if (list_videos.size() > 0) {
            isLoadMore = true;
        }
        // Sends the first list request, with the flags set above, and the info request for the
        // entry position.
        initData();
        updateVideoInfo(currentPos);

        // The helper gets the player view id and a range from 0 to the screen height, and is fed
        // by the scroll listener below.
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_sv_video, 0, CommonUtil.getScreenHeight(this));
        videoAdapter = new RecyclerRecommendAdapter(this, list_videos,false);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);


         // Overriding findTargetSnapPosition lets each fling report the page it will land on. That
         // position is stored as currentPos, the video type is set from the item's width and
         // height, and its info is requested. The super result is returned unchanged, so snapping
         // still works. It can be RecyclerView.NO_POSITION (-1), which the bounds checks skip.
         new PagerSnapHelper() {
             @Override
             public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                 currentPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                 if(list_videos.size() > currentPos && currentPos >= 0){
                     UIUtils.setVideoType(list_videos.get(currentPos).getWidth(),list_videos.get(currentPos).getHeight());
                 }
                 updateVideoInfo(currentPos);
                 return currentPos;
             }
         }.attachToRecyclerView(rv_lists);

         // Swiping a row left does not remove it: notifyItemChanged redraws the row, and the
         // translation is reset before a page opens. Type "1" opens TouristInfoActivity for the
         // uploader, types "2" and "3" open ShopVideoListActivity for the store, and any other
         // type only redraws the row.
         MySimpleCallback itemTouchCallback = new MySimpleCallback() {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int pos = viewHolder.getAdapterPosition();
                videoAdapter.notifyItemChanged(pos);
                Intent intent;
                if (i == ItemTouchHelper.LEFT) {
                    if(list_videos.get(pos).getType().equals("1")){
                        viewHolder.itemView.setTranslationX(0);
                        intent = new Intent(HomeShopVideoListPlayerActivity.this, TouristInfoActivity.class);
                        intent.putExtra("userID", list_videos.get(pos).getUid());
                        intent.putExtra("userName", list_videos.get(pos).getUpload_name());
                        intent.putExtra("head", list_videos.get(pos).getHead());
                        intent.putExtra("inType", 2);
                        startActivity(intent);
                    }else if(list_videos.get(pos).getType().equals("2") || list_videos.get(pos).getType().equals("3")){
                        viewHolder.itemView.setTranslationX(0);
                        intent = new Intent(HomeShopVideoListPlayerActivity.this, ShopVideoListActivity.class);
                        intent.putExtra("inType", 2);
                        intent.putExtra("storeID",list_videos.get(pos).getStore_id());
                        startActivity(intent);
                    }
                }
            }

        };

         new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(rv_lists);

        // Jumps to the tapped entry when it lies inside the list; otherwise the list stays at the
        // top.
        if(currItemPos < list_videos.size()){
            rv_lists.scrollToPosition(currItemPos);
        }

        // isFirst makes the first onScrolled call, such as the one following scrollToPosition,
        // report an idle state once, so the helper handles the starting item without a user drag.
        isFirst = true;
        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstVisibleItem, lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the first fully visible item becomes currentPos if it
                // differs. This catches drags that end without a fling, which do not go through
                // findTargetSnapPosition. findFirstCompletelyVisibleItemPosition returns -1 when
                // no item is fully visible, and the pos >= 0 check skips that case.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (pos != currentPos && pos >= 0 && pos < list_videos.size()) {
                        currentPos = pos;
                        UIUtils.setVideoType(list_videos.get(currentPos).getWidth(),list_videos.get(currentPos).getHeight());
                        updateVideoInfo(currentPos);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The visible count is last minus first plus one; with items 4 and 5 on screen
                // during a snap, the helper gets 4, 5 and 2.
                scrollCalculatorHelper.onScroll(firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem + 1);

                if (isFirst) {//由于首次会调用两次播放，所以在此中断掉处理。
                    isFirst = false;
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });

        iv_back.setOnClickListener(this);
    }


    /**
     * Out-of-range positions, including -1, send nothing. currPos is sent as a string so that
     * onVideoInfoSuccess can drop a reply for a page the user has already left.
     */
    private void updateVideoInfo(int pos){
        if(pos < list_videos.size() && pos >= 0){
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("relateID",list_videos.get(pos).getRelate_id());
            map.put("currPos",pos + "");
            videoInfoModel.getVideoInfo(map, this);
        }
    }

    /**
     * The page is chosen in order: a refresh resets it to 0, load-more adds one, a looped list
     * forces 1, and a remaining 0 becomes 1. A refresh gives 0 and then 1, and load-more after
     * page 3 gives 4. Load-more after a short page gives 1, so page 1 is appended again and the
     * feed starts over.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            // Shows the list again in case an earlier empty reply hid it.
            rv_lists.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 0;
                isVideoTextMesure = true;
            }
            if (isLoadMore) {
                currentPage++;
            }
            if(isListLoop){
                currentPage = 1;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            if(currentPage == 0){
                currentPage = 1;
            }
            map.put("page", currentPage + "");
            map.put("perPage", PAGECOUNT + "");
            map.put("type","3");
            map.put("recommend","1");
            homeVideoListModel.getAllVideoList(map, this);
        } else {
            // Without network no request is sent and only a toast is shown.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
    @Override
    public void onPause() {
        // Pausing the shared manager stops whichever video is playing when the screen leaves the
        // foreground.
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        // Resumes by the same rule as startPlayLogic: always on Wi-Fi, and off Wi-Fi only when
        // SPS_WIFIREMIND is stored as false.
        super.onResume();
        if (UIUtils.isWifiNet()) {
            GSYVideoManager.onResume();
        } else {
            SharedPreferences sp = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
            boolean notwifi = sp.getBoolean(ConstantUtil.SPS_WIFIREMIND, true);
            if(!notwifi){
                GSYVideoManager.onResume();
            }
        }

    }

    @Override
    public void onDestroy() {
        // The comment popup is dismissed before super.onDestroy, so its window does not outlive
        // the activity. After that all videos are released and the EventBus subscription from
        // onStart is removed.
        if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
            commentPopupWindow.dismiss();
        }
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The popup's views are kept in fields because onVideoCommentListSuccess and
     * onVideoInfoCountSuccess update them after the popup is built. They stay null until
     * showCommentDialog first runs.
     */
    private PopupWindow commentPopupWindow;//视频评论弹出框
    private RecyclerView rv_commentList;
    private List<VideoCommentItem> list_comments;
    private VideoCommentListAdapter videoCommentListAdapter;
    private TextView tv_commentCountTitle;//评论数量
    /**
     * Set from the comment event's hint and shown in the popup title; a blank value shows 0.
     */
    private String videoCommentCount;
    private EditText et_comment;
    /**
     * Each call inflates a new popup view and a new adapter over the shared list_comments.
     * onVideoCommentListSuccess calls it only when no popup is showing.
     */
    private void showCommentDialog(final String relateID) {
        View view = LayoutInflater.from(HomeShopVideoListPlayerActivity.this).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_out = (TextView) view.findViewById(R.id.videoitem_menu_comment_tv_outside);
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

        videoCommentListAdapter = new VideoCommentListAdapter(HomeShopVideoListPlayerActivity.this, list_comments);
        rv_commentList.setLayoutManager(new LinearLayoutManager(HomeShopVideoListPlayerActivity.this));
        rv_commentList.setItemAnimator(new DefaultItemAnimator());
        rv_commentList.setAdapter(videoCommentListAdapter);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment_content = et_comment.getText().toString();
                // Empty and whitespace-only input both fail StringUtils.isNotBlank and are
                // rejected with a toast.
                if (StringUtils.isNotBlank(comment_content)) {
                    addVideoComment(relateID, comment_content);
                } else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });
        // The last argument makes the popup focusable, so its EditText can take keyboard input.
        // The touch interceptor returns false, which leaves touch handling to the popup's own
        // views.
        commentPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        commentPopupWindow.setTouchable(true);
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        commentPopupWindow.setBackgroundDrawable(HomeShopVideoListPlayerActivity.this.getResources().getDrawable(R.color.color_transparent));
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);
        commentPopupWindow.update();
        // The activity window is dimmed to alpha 0.7 while the popup shows. The dismiss listener
        // resets it to 1.0 whichever way the popup closes: the outside view, the close icon or
        // onDestroy.
        darkenBackground(0.7f);
        commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });
        commentPopupWindow.update();
        tv_out.setOnClickListener(new View.OnClickListener() {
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
     * Sets the alpha of the whole activity window: 0.7 fades it and 1.0 restores it.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * With a blank token no request is made and LoginActivity opens with isNotLogin set; otherwise
     * the reply arrives in onAddVideoCommentSuccess.
     */
    private void addVideoComment(String relateID, String commentContent) {
        if (StringUtils.isNotBlank(userToken)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("relateID", relateID);
            map.put("content", commentContent);
            addVideoCommentModel.addVideoComment(map, this);
        } else {
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            startActivity(intent);
        }
    }

    /**
     * Holds the entry position from the intent and never changes after onCreate. It is used for
     * the initial scroll and for the video-type set after the first load or a refresh.
     */
    private int currItemPos;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommendvideolistplayer_iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCollectVideoSuccess(String relateID) {
        if(StringUtils.isNotBlank(relateID)){
            if(currentPos < list_videos.size() && currentPos >= 0){
                list_videos.get(currentPos).setCollect("true");
                videoAdapter.notifyItemChanged(currentPos,0);
            }
            Map<String,String> map = new HashMap<String, String>();
            map.put("relateIDs","[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onCancelVideoCollectSuccess(String relateID) {
        if(StringUtils.isNotBlank(relateID)){
            if(currentPos < list_videos.size() && currentPos >= 0){
                list_videos.get(currentPos).setCollect("false");
                videoAdapter.notifyItemChanged(currentPos,0);
            }
            Map<String,String> map = new HashMap<String, String>();
            map.put("relateIDs","[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAllVideoListSuccess(List<VideoItem> list,int currPage,int total) {
        // isRefresh is copied before it is cleared, because the copy later decides between a full
        // rebind and a range insert. A refresh reply clears the list first; the refresh animation
        // ends after 500 ms, while load-more ends at once.
        boolean refreshList = isRefresh;
        if (isRefresh) {
            list_videos.clear();
            isRefresh = false;
            refreshLayout.finishRefresh(500);
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore(0);
        }

        // Taking the server's currPage makes the next load-more ask for the page after it.
        this.currentPage = currPage;
        if (list != null) {
            for (VideoItem item : list) {
                list_videos.add(item);
            }

            // A reply of exactly PAGECOUNT items shows the load-more footer at 60 and keeps
            // paging. Any shorter reply, including an empty one, sets isListLoop, so the next
            // request restarts at page 1. A null list leaves isListLoop unchanged.
            if(list.size() == PAGECOUNT){
                refreshLayout.setFooterHeight(60f);
                isListLoop = false;
            }else{
                isListLoop = true;
            }
        }

        if (list_videos.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            if(isVideoTextMesure){
                isVideoTextMesure = false;
                if(currItemPos < list_videos.size()){
                    UIUtils.setVideoType(list_videos.get(currItemPos).getWidth(),list_videos.get(currItemPos).getHeight());
                }
            }
        } else {
            // An empty list hides the RecyclerView, and initData shows it again on the next
            // request.
            rv_lists.setVisibility(View.GONE);
        }
        videoAdapter.setListData(list_videos);
        // A refresh rebinds everything because the list was cleared. Otherwise the new items are
        // announced as a range at the end: with 30 items before and 30 received, the range starts
        // at 60 - 30 = 30 with a count of 30.
        if (refreshList) {
            videoAdapter.notifyDataSetChanged();
        } else if (list != null) {
            videoAdapter.notifyItemRangeInserted(list_videos.size() - list.size(),list.size());
        }
    }

    @Override
    public void onAllVideoListTokenError() {
        // Ends any running refresh or load-more first, so the layout does not stay in its loading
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
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> list,String relateID) {
        if (list != null) {
            list_comments.clear();
            for (VideoCommentItem item : list) {
                list_comments.add(item);
            }
            if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
                videoCommentListAdapter = new VideoCommentListAdapter(HomeShopVideoListPlayerActivity.this, list_comments);
                rv_commentList.setLayoutManager(new LinearLayoutManager(HomeShopVideoListPlayerActivity.this));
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
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onAddVideoCommentSuccess(String relateID) {
        UIUtils.showToast("评论成功");
        et_comment.setText("");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userToken", userToken);
        map.put("relateID", relateID);
        videoCommentListModel.getVideoCommentList(map, this);

        map.put("relateIDs", "[" + relateID + "]");
        videoInfoCountModel.getVideoInfoCount(map, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    private ShareVideoCountModel shareVideoCountModel;
    @Override
    public void onShareVideoCountSuccess(String relateID) {
        if(UIUtils.isNetworkAvailable()){
            Map<String,String> map = new HashMap<String, String>();
            map.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(map, this);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
    private boolean isFirst;
    @Override
    public void onShareVideoCountTokenError() {
        if(UIUtils.isNetworkAvailable()){
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }





    /**
     * These model fields are assigned in onCreate before initView, which sends the first requests
     * through them.
     */
    private AddVideoCommentModel addVideoCommentModel;
    private VideoCommentListModel videoCommentListModel;
    private VideoInfoCountModel videoInfoCountModel;
    private VideoInfoModel videoInfoModel;
    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> list) {
        if(list != null && list.size() > 0){
            VideoInfoCountItem item = list.get(0);
            if(currentPos < list_videos.size() && currentPos >= 0){
                if(item.getRelate_id().equals(list_videos.get(currentPos).getRelate_id())){
                    list_videos.get(currentPos).setComment_count(item.getComment_count());
                    list_videos.get(currentPos).setShare_count(item.getShare_count());
                    list_videos.get(currentPos).setCollect_count(item.getCollect_count());
                    if(tv_commentCountTitle != null){
                        if (StringUtils.isNotBlank(item.getComment_count())) {
                            tv_commentCountTitle.setText(item.getComment_count() + "条评论");
                        } else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                videoAdapter.notifyItemChanged(currentPos,2);
            }
        }

    }

    @Override
    public void onVideoInfoCountTokenError() {
        if(UIUtils.isNetworkAvailable()){
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoSuccess(VideoItem item,String currPos) {
        // The reply is written to the item at currentPos only while currPos still names it.
        // Payload 3 lets the adapter rebind only part of the row.
        if(item != null && (currentPos + "").equals(currPos) && currentPos < list_videos.size() && currentPos >= 0){
            list_videos.get(currentPos).setCollect_count(item.getCollect_count());
            list_videos.get(currentPos).setComment_count(item.getComment_count());
            list_videos.get(currentPos).setCollect(item.getCollect());
            list_videos.get(currentPos).setShare_count(item.getShare_count());
            videoAdapter.notifyItemChanged(currentPos,3);
        }
    }

    @Override
    public void onVideoInfoTokenError() {
        if(UIUtils.isNetworkAvailable()){
            Intent intent = new Intent(HomeShopVideoListPlayerActivity.this, LoginActivity.class);
            startActivity(intent);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

}
