/*
 * Shows the videos passed in the intent as a vertical list that snaps one full page at a time, and
 * plays the visible video through a scroll helper and the shared GSY player manager. A page change
 * sets currentPos, updates the video type through UIUtils and asks the server for that page's
 * counts and collect flag. This happens on a fling in the snap helper, or when a slower drag
 * settles to idle. Collect, comment and share taps arrive as EventBus messages, and each one
 * starts a model request with this activity as its listener. The success callbacks change
 * list_videos in place and notify the adapter, and several of them then ask for fresh counts.
 * Comments appear in a full-screen popup that is built when the first comment list arrives and
 * refreshed in place while it stays open.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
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
import com.talvotia.mtx.listener.ShareVideoCountListener;
import com.talvotia.mtx.listener.VideoCommentListListener;
import com.talvotia.mtx.listener.VideoInfoCountListener;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.AddVideoCommentModel;
import com.talvotia.mtx.model.CancelVideoCollectModel;
import com.talvotia.mtx.model.CollectVideoModel;
import com.talvotia.mtx.model.ShareVideoCountModel;
import com.talvotia.mtx.model.VideoCommentListModel;
import com.talvotia.mtx.model.VideoInfoCountModel;
import com.talvotia.mtx.model.VideoInfoModel;
import com.talvotia.mtx.model.impl.AddVideoCommentModelImpl;
import com.talvotia.mtx.model.impl.CancelVideoCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectVideoModelImpl;
import com.talvotia.mtx.model.impl.ShareVideoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoCommentListModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoCountModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.video.RecyclerNormalAdapter;
import com.talvotia.mtx.video.ScrollCalculatorHelper;
import com.jaeger.library.StatusBarUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopVideoListPlayerActivity extends BaseActivity implements View.OnClickListener, AddVideoCommentListener, CancelVideoCollectListener,
        CollectVideoListener, ShareVideoCountListener, VideoCommentListListener, VideoInfoCountListener, VideoInfoListener {

    /**
     * Shared by the RecyclerView and the scroll listener, which reads the first and last visible
     * positions from it.
     */
    private LinearLayoutManager linearLayoutManager;
    private ImageView iv_back;
    private RecyclerView rv_lists;
    /**
     * Gets every scroll event and scroll state change from the list. It is built with the id of
     * the video view inside an item and a window from 0 to the screen height.
     */
    private ScrollCalculatorHelper scrollCalculatorHelper;
    /**
     * Taken from the "lists" intent extra and never null after onCreate. The adapter is created
     * with this list, and callbacks change its items in place and then call notifyItemChanged.
     */
    private List<VideoItem> list_videos;
    /**
     * Set to true after the start scroll. The first onScrolled call clears it and feeds an idle
     * state to the helper, so the first visible video is handled without a user scroll.
     */
    private boolean isFirst;
    private RecyclerNormalAdapter videoAdapter;
    /**
     * Index of the page last reached by a fling or a settled drag. Several result callbacks write
     * into list_videos at this index, not at the id the server echoes back, so such a result that
     * arrives after the page changed lands on the newer page.
     */
    private int currentPos = 0;
    /**
     * Starting index from the intent, used only for the first scrollToPosition.
     */
    private int currItemPos;
    /**
     * Defaults to true when the extra is absent. It pins currentPos to 0 at start and on every
     * collect event.
     */
    private boolean isOneVideo;
    /**
     * Empty string when no token is stored. A blank token makes addVideoComment open the login
     * screen instead of posting.
     */
    private String userToken;
    private CollectVideoModel collectVideoModel;
    private CancelVideoCollectModel cancelVideoCollectModel;
    /**
     * Null until the first comment list arrives. onVideoCommentListSuccess checks it and isShowing
     * to decide between building a new popup and refreshing the open one.
     */
    private PopupWindow commentPopupWindow;
    private VideoCommentListModel videoCommentListModel;
    private VideoCommentListAdapter videoCommentListAdapter;
    private RecyclerView rv_commentList;
    /**
     * Reassigned each time the popup is built and never cleared afterwards, so count updates can
     * still write to it after the popup is dismissed.
     */
    private TextView tv_commentCountTitle;
    private EditText et_comment;
    private AddVideoCommentModel addVideoCommentModel;
    private VideoInfoCountModel videoInfoCountModel;
    private VideoInfoModel videoInfoModel;
    /**
     * Count text taken from the hint of the last comment event, used only for the title when the
     * popup is built.
     */
    private String videoCommentCount;
    private ShareVideoCountModel shareVideoCountModel;
    /**
     * A single list reused across refreshes: it is cleared and refilled on each comment result and
     * handed to each new comment adapter.
     */
    private List<VideoCommentItem> list_comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_video_list_player);

        //设置状态栏透明
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent), 0);
        // The light status bar flag exists from API 23. LAYOUT_FULLSCREEN lets the content draw
        // under the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        UILApplication.getInstance().addActivity(this);

        //播放器参数
        List<VideoOptionModel> list = new ArrayList<>();
        // These options go to the shared player manager, so they apply to every video it plays
        // after this point.
        list.add(new VideoOptionModel(4, "packet-buffering", 0));
        list.add(new VideoOptionModel(1, "infbuf", 1));
        list.add(new VideoOptionModel(1, "timeout", 20 * 1000));     // 设置 开始播放时最大的等待时间（超过就结束了）
        GSYVideoManager.instance().setOptionModelList(list);

        //先把之前的视频缓存都清除了
        GSYVideoManager.instance().clearAllDefaultCache(this);

        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");
        collectVideoModel = new CollectVideoModelImpl();
        cancelVideoCollectModel = new CancelVideoCollcetModelImpl();
        videoCommentListModel = new VideoCommentListModelImpl();
        addVideoCommentModel = new AddVideoCommentModelImpl();
        videoInfoCountModel = new VideoInfoCountModelImpl();
        videoInfoModel = new VideoInfoModelImpl();
        shareVideoCountModel = new ShareVideoCountModelImpl();

        // Null when the extra is missing; the check below replaces it with an empty list so later
        // size checks hold.
        list_videos = getIntent().getParcelableArrayListExtra("lists");
        currItemPos = getIntent().getIntExtra("currItemPos", 0);
        // Defaults to true, so a caller that omits the extra gets single-video behaviour.
        isOneVideo = getIntent().getBooleanExtra("isOneVideo", true);

        if (list_videos == null) {
            list_videos = new ArrayList<>();
        }
        list_comments = new ArrayList<>();

        // Reads the same extra as currItemPos, so both start equal. Single-video mode then moves
        // only currentPos to 0, while currItemPos still picks the scroll start; the initial
        // video size is taken from currentPos.
        currentPos = getIntent().getIntExtra("currItemPos", 0);

        if (isOneVideo) {
            currentPos = 0; // 仅播放一个视频
        }

        initView();
    }

    //注册eventbus
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus throws if an object
        // registers twice. The object stays registered until onDestroy, so events are also
        // received while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //收到视图列表的消息
    @Subscribe
    public void onEventMainThread(EventItem post) {
        // The message string picks the action, and any other message is ignored. Every branch
        // shows a toast and sends nothing when the network is down.
        if (post.getMsg().equals("videolist_collect")) {
            //收藏
            if (UIUtils.isNetworkAvailable()) {
                post.getPos();
                String relateId = post.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", relateId);

                if (isOneVideo) {
                    currentPos = 0;
                }
                // In single-video mode the index is always 0. Otherwise the first item whose id
                // matches is used, and currentPos is the fallback. For example, with ids [a, b, c]
                // an event for "b" gives 1, while an event for "z" gives currentPos.
                int collectPos = isOneVideo ? currentPos : findVideoPos(relateId, currentPos);

                // An out-of-range index drops the tap without a request. Both requests get the
                // same token and id parameters.
                if (collectPos < list_videos.size() && collectPos >= 0) {
                    // Only the exact string "true" leads to cancel; any other value, "false"
                    // included, leads to collect.
                    if (list_videos.get(collectPos).getCollect().equals("true")) {
                        //得取消收藏
                        cancelVideoCollectModel.cancelVideoCollect(params, this);
                    } else {
                        collectVideoModel.collectVideo(params, this);
                    }
                }
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (post.getMsg().equals("videolist_comment")) {
            if (UIUtils.isNetworkAvailable()) {
                // The hint is stored before the request so showCommentDialog can use it for the
                // title once the list arrives.
                videoCommentCount = post.getHint();
                String relateId = post.getId();
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                params.put("relateID", relateId);
                videoCommentListModel.getVideoCommentList(params, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        } else if (post.getMsg().equals("videolist_share")) {
            if (UIUtils.isNetworkAvailable()) {
                String relateId = post.getId();
                Map<String, String> params = new HashMap<>();
                // The share count request carries only the video id and no user token.
                params.put("relateID", relateId);

                shareVideoCountModel.shareVideoCount(params, this);
            } else {
                UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
            }
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.shopvideolistplayer_iv_back);
        rv_lists = findViewById(R.id.shopvideolistplayer_rv_lists);

        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.video_item_sv_video, 0, CommonUtil.getScreenHeight(this));

        // The starting page's size is applied before the adapter is created. An empty list or an
        // out-of-range start index skips it.
        if (list_videos.size() > 0 && currentPos < list_videos.size()) {
            UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
        }
        videoAdapter = new RecyclerNormalAdapter(this, list_videos, false);

        linearLayoutManager = new LinearLayoutManager(this);
        rv_lists.setLayoutManager(linearLayoutManager);
        rv_lists.setAdapter(videoAdapter);

        // 整页翻动，并记录翻到的位置
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // PagerSnapHelper calls this only on a fling. A slow drag that settles by snapping
                // does not pass here; the scroll listener below catches it when it settles. It may
                // return RecyclerView.NO_POSITION (-1); the bounds check below and the one in
                // updateVideoInfo skip that case.
                currentPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (list_videos.size() > currentPos && currentPos >= 0) {
                    UIUtils.setVideoType(list_videos.get(currentPos).getWidth(), list_videos.get(currentPos).getHeight());
                }
                //更新评论列表等数据
                updateVideoInfo(currentPos);

                return currentPos;
            }
        };
        // Attaching the helper makes each fling end on a single page and routes it through
        // findTargetSnapPosition above.
        pagerSnapHelper.attachToRecyclerView(rv_lists);

        // An index at or past the list size leaves the list at its top.
        if (currItemPos < list_videos.size()) {
            rv_lists.scrollToPosition(currItemPos);
        }
        isFirst = true;
        rv_lists.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int firstVisibleItemPosition;
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
                // The first completely visible item is NO_POSITION (-1) while no item fits fully
                // on screen, and the range check rejects it. A fling already handled above ends on
                // the same index, so the inequality stops a second info request. For example, a
                // fling from 2 to 3 sets currentPos to 3, the idle position is 3, and nothing more
                // happens.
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

                // 当前能看见的第一个item
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // 当前能看见的最后一个item
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                // The visible count is last minus first plus one; for example, items 4 and 5
                // partly visible give 2.
                scrollCalculatorHelper.onScroll(firstVisibleItemPosition, lastVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1);

                //先处理第一个播放出来的
                if (isFirst) {
                    isFirst = false;
                    scrollCalculatorHelper.onScrollStateChanged(rv_lists, RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });

        iv_back.setOnClickListener(this);
    }

    /**
     * The parameter shadows the field, so the request is for the index given, not whatever
     * currentPos holds when the call runs.
     */
    private void updateVideoInfo(int currentPos) {
        if (currentPos < list_videos.size() && currentPos >= 0) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", list_videos.get(currentPos).getRelate_id());
            // The position is sent as text. onVideoInfoSuccess receives it back and applies the
            // data at that position.
            params.put("currPos", currentPos + "");
            videoInfoModel.getVideoInfo(params, this);
        }
    }

    /**
     * Linear scan in which the first match wins when ids repeat. StringUtils.equals accepts nulls,
     * so a null id matches an item whose id is null. The fallback is returned when nothing matches
     * or the list is empty.
     */
    private int findVideoPos(String relateId, int fallback) {
        for (int i = 0; i < list_videos.size(); i++) {
            if (StringUtils.equals(list_videos.get(i).getRelate_id(), relateId)) {
                return i;
            }
        }
        return fallback;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared manager, which covers whichever video is playing.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On Wi-Fi playback always resumes. On other networks it resumes only when the reminder
        // preference is false, and because the default is true, a missing preference keeps the
        // video paused.
        if (UIUtils.isWifiNet()) {
            GSYVideoManager.onResume();
        } else {
            if (!getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getBoolean(ConstantUtil.SPS_WIFIREMIND, true)) {
                GSYVideoManager.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video held by the shared manager, not only those of this list.
        GSYVideoManager.releaseAllVideos();

        EventBus.getDefault().unregister(this);

        // Dismisses the popup so it does not stay attached to the finishing activity's window, and
        // clears the field.
        if (commentPopupWindow != null) {
            commentPopupWindow.dismiss();
            commentPopupWindow = null;
        }
    }

    /**
     * 评论
     */
    private void showCommentDialog(String relateId) {
        //加载布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_video_item_comment_menu, null);
        TextView tv_outside = view.findViewById(R.id.videoitem_menu_comment_tv_outside);
        tv_commentCountTitle = view.findViewById(R.id.videoitem_menu_comment_tv_counttitle);
        ImageView iv_close = view.findViewById(R.id.videoitem_menu_comment_iv_close);
        rv_commentList = view.findViewById(R.id.videoitem_menu_comment_rv_lists);
        //设置评论
        et_comment = view.findViewById(R.id.videoitem_menu_comment_et_comment);
        final TextView tv_send = view.findViewById(R.id.videoitem_menu_comment_tv_send);
        final TextView tv_none = view.findViewById(R.id.videoitem_menu_comment_tv_none);

        // A blank count hint shows as zero comments.
        if (StringUtils.isNotBlank(videoCommentCount)) {
            tv_commentCountTitle.setText(videoCommentCount + "条评论");
        } else {
            tv_commentCountTitle.setText("0条评论");
        }

        // The empty-state label is set when the popup is built and again on each list refresh.
        if (list_comments.size() > 0) {
            tv_none.setVisibility(View.GONE);
        } else {
            tv_none.setVisibility(View.VISIBLE);
        }

        // A new adapter over the shared comment list is created every time the popup is built.
        videoCommentListAdapter = new VideoCommentListAdapter(this, list_comments);
        //设置布局样式
        rv_commentList.setLayoutManager(new LinearLayoutManager(this));
        //设置Item增加、移除动画
        rv_commentList.setItemAnimator(new DefaultItemAnimator());
        //设置适配器
        rv_commentList.setAdapter(videoCommentListAdapter);

        //发送评论
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString();
                // Blank or whitespace-only text is refused with a toast. The id captured here is
                // the one from the list result that opened this popup.
                if (StringUtils.isNotBlank(content)) {
                    addVideoComment(relateId, content);
                } else {
                    UIUtils.showToast("请输入评论内容");
                }
            }
        });

        // The fourth argument makes the popup focusable, so the comment field can take keyboard
        // input.
        commentPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        commentPopupWindow.setTouchable(true);
        // Returning false lets each touch reach the popup's own handling, which dismisses it on an
        // outside tap.
        commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // A background drawable must be set for outside touches to dismiss the popup on older
        // platform versions.
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        commentPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        commentPopupWindow.setAnimationStyle(R.style.pop_anim_style);

        // 更新popupWindow的状态
        commentPopupWindow.update();
        //背景变暗
        darkenBackground(0.7f);
        commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        // 更新popupWindow的状态
        commentPopupWindow.update();

        // The area outside the panel is a view of its own, and a tap on it closes the popup.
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
     * Sets the window alpha to the value given. The dim flag is added on every call and never
     * cleared, so restoring relies on alpha 1.
     */
    private void darkenBackground(Float bgcolor) {
        //控制窗口透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    //添加视频评论
    private void addVideoComment(String relateId, String content) {
        // Without a token the login screen opens with the isNotLogin extra, and the text stays in
        // the field.
        if (StringUtils.isNotBlank(userToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("relateID", relateId);
            params.put("content", content);

            addVideoCommentModel.addVideoComment(params, this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopvideolistplayer_iv_back:
                onBackPressed();
                break;
        }
    }

    //收藏视频成功
    @Override
    public void onCollectVideoSuccess(String relateID) {
        if (StringUtils.isNotBlank(relateID)) {
            // The item is located by the returned id with -1 as the fallback, so an unknown id
            // changes no item but still triggers the count request.
            int collectPos = findVideoPos(relateID, -1);
            if (collectPos < list_videos.size() && collectPos >= 0) {
                list_videos.get(collectPos).setCollect("true");
                videoAdapter.notifyItemChanged(collectPos, 0);
            }
            Map<String, String> params = new HashMap<>();
            // The id is wrapped in brackets as a one-element list, for example "[v42]".
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCollectVideoTokenError() {
        // A token error opens the login screen only when the network is up; offline it shows the
        // no-network toast. The other token error callbacks follow the same rule.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //取消收藏
    @Override
    public void onCancelVideoCollectSuccess(String relateID) {
        if (StringUtils.isNotBlank(relateID)) {
            // The flag is cleared at the page currently shown, not at the index of the returned
            // id.
            if (currentPos < list_videos.size() && currentPos >= 0) {
                list_videos.get(currentPos).setCollect("false");

                videoAdapter.notifyItemChanged(currentPos, 0);
            }

            // Asks for fresh counts so the collect total drops on screen.
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateID + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        }
    }

    @Override
    public void onCancelVideoCollectTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //获取视频评论列表
    @Override
    public void onVideoCommentListSuccess(List<VideoCommentItem> comments, String relateId) {
        // A null list changes nothing, including the popup.
        if (comments != null) {
            list_comments.clear();
            for (VideoCommentItem item : comments) {
                list_comments.add(item);
            }

            // While the popup is open it gets a new adapter and layout manager, and its empty
            // label is found again through the content view. Otherwise the popup is built anew,
            // which covers both the first result and a result that arrives after a dismissal.
            if (commentPopupWindow != null && commentPopupWindow.isShowing()) {
                videoCommentListAdapter = new VideoCommentListAdapter(this, list_comments);
                //设置布局样式
                rv_commentList.setLayoutManager(new LinearLayoutManager(this));
                //设置Item增加、移除动画
                rv_commentList.setItemAnimator(new DefaultItemAnimator());
                //设置适配器
                rv_commentList.setAdapter(videoCommentListAdapter);
                TextView tv_none = commentPopupWindow.getContentView().findViewById(R.id.videoitem_menu_comment_tv_none);
                tv_none.setVisibility(list_comments.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                //显示评论
                showCommentDialog(relateId);
            }
        }
    }

    @Override
    public void onVideoCommentListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //评论成功
    @Override
    public void onAddVideoCommentSuccess(String relateId) {
        UIUtils.showToast("评论成功");
        // The field exists here because a comment can only be sent from a popup that has already
        // been built.
        et_comment.setText("");

        Map<String, String> params = new HashMap<>();
        params.put("userToken", userToken);
        params.put("relateID", relateId);
        // Reloads the list so the new comment appears in the open popup.
        videoCommentListModel.getVideoCommentList(params, this);

        // The map already passed to the list request gains relateIDs, so the count request gets
        // the token, the id and the bracketed id list.
        params.put("relateIDs", "[" + relateId + "]");
        videoInfoCountModel.getVideoInfoCount(params, this);
    }

    @Override
    public void onAddVideoCommentTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //更新视频评论数、收藏数、分享数
    @Override
    public void onVideoInfoCountSuccess(List<VideoInfoCountItem> counts) {
        if (counts != null && counts.size() > 0) {
            // Only the first item in the result is used.
            VideoInfoCountItem count = counts.get(0);

            if (currentPos < list_videos.size() && currentPos >= 0) {
                // Counts are written only when the id matches the page now shown. For example, a
                // result for "a" arriving while page "b" is shown is ignored. The title is updated
                // even if the popup has been dismissed.
                if (count.getRelate_id().equals(list_videos.get(currentPos).getRelate_id())) {
                    list_videos.get(currentPos).setComment_count(count.getComment_count());
                    list_videos.get(currentPos).setShare_count(count.getShare_count());
                    list_videos.get(currentPos).setCollect_count(count.getCollect_count());

                    if (tv_commentCountTitle != null) {
                        if (StringUtils.isNotBlank(count.getComment_count())) {
                            tv_commentCountTitle.setText(count.getComment_count() + "条评论");
                        } else {
                            tv_commentCountTitle.setText("0条评论");
                        }
                    }
                }
                // The notify runs whether or not the id matched.
                videoAdapter.notifyItemChanged(currentPos, 2);
            }
        }
    }

    @Override
    public void onVideoInfoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onVideoInfoSuccess(VideoItem infoItem, String currPos) {
        // A null item changes nothing. Otherwise the collect flag and the three counts of the
        // requested page are replaced.
        int infoPos = NumberUtils.toInt(currPos, currentPos);
        if (infoItem != null && infoPos < list_videos.size() && infoPos >= 0) {
            //更新视频数据统计信息
            list_videos.get(infoPos).setCollect_count(infoItem.getCollect_count());
            list_videos.get(infoPos).setComment_count(infoItem.getComment_count());
            list_videos.get(infoPos).setCollect(infoItem.getCollect());
            list_videos.get(infoPos).setShare_count(infoItem.getShare_count());
            // The payload value goes to the adapter, which can use it to update only part of the
            // item.
            videoAdapter.notifyItemChanged(infoPos, 3);
        }
    }

    @Override
    public void onVideoInfoTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //更新分享数
    @Override
    public void onShareVideoCountSuccess(String relateId) {
        // The network is checked again before the follow-up count request; offline, the share
        // succeeds but the counts are not refreshed.
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("relateIDs", "[" + relateId + "]");
            videoInfoCountModel.getVideoInfoCount(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onShareVideoCountTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(ShopVideoListPlayerActivity.this, LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
