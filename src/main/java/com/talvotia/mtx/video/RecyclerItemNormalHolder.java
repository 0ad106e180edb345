/*
 * Binds one row of a vertical video feed in a RecyclerView: it fills the uploader name,
 * description, store name, distance from the saved location and the collect, comment and share
 * counts, then configures the embedded GSY player through one reused option builder. onBind either
 * does a full bind when the payload list is empty or a partial refresh chosen by an Integer
 * payload from 0 to 3. Taps become EventBus events, activity launches or bottom popups. Sharing
 * takes two steps: shareVideo asks ShareVideoTitleModel for a title, and the model's call to
 * onShareVideoTitleSuccess opens the share popup. The popup and dimming code cast the holder's
 * Context to Activity, so the holder must be built with an Activity.
 */
package com.talvotia.mtx.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.activity.ShopInfoActivity;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.ShareVideoTitleListener;
import com.talvotia.mtx.model.ShareVideoTitleModel;
import com.talvotia.mtx.model.impl.ShareVideoTitleModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ShareVideoTitleListener so that shareVideo can pass this holder to the title model
 * and get onShareVideoTitleSuccess back once the share title is ready.
 */
public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder implements ShareVideoTitleListener{

    /**
     * Used as the player's play tag in both full-bind paths, so every row built by this class
     * shares the same tag.
     */
    public static final String TAG = "RecyclerView2List";

    /**
     * Player view from the row layout; the builder is applied to it again on every full bind and
     * on payload 1.
     */
    private SampleCoverVideo gsyVideoPlayer;

    /**
     * Tap targets: rl_reserve and rl_address both open the store page, rl_collect toggles
     * collecting, and rl_share starts the share flow.
     */
    private RelativeLayout rl_reserve,rl_collect,rl_share,rl_address;
    private LinearLayout ll_desc;
    private TextView tv_username,tv_desc,tv_descinfo,tv_shopname,tv_distance,tv_collectCount,tv_commentCount,tv_shareCount;
    private ImageView iv_reserve,iv_collect,iv_share,iv_thumImg;
    private View v_bot;
    private RelativeLayout rl_comment;

    /**
     * One builder per holder, reused across binds; each full bind sets every option again before
     * build(), so values from an earlier item are overwritten, not merged.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * Kept for preferences, inflation and intents, and cast to Activity in darkenBackground and
     * ShareAction, so a non-Activity Context fails there with a ClassCastException.
     */
    private Context context;
    /**
     * Coordinates kept as strings and parsed with Double.parseDouble on each bind; they must hold
     * decimal numbers.
     */
    private String latitude,longitude;
    /**
     * Supplies the share title asynchronously and reports back through this holder as its
     * listener.
     */
    private ShareVideoTitleModel shareVideoTitleModel;

    /**
     * isTab goes to the player's setIsTab and also decides whether the bottom view v_bot is shown;
     * all view lookups happen once here, not per bind.
     */
    public RecyclerItemNormalHolder(Context context, View v, boolean isTab) {
        super(v);
        this.context = context;

        // The location is read only once, at construction, so a holder keeps the location saved
        // when it was created even if the preference changes later; the ConstantUtil defaults
        // apply when nothing has been saved yet.
        SharedPreferences sps_loc = context.getSharedPreferences(ConstantUtil.SPS_LOCINFO,Context.MODE_PRIVATE);
        latitude = sps_loc.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = sps_loc.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

        shareVideoTitleModel = new ShareVideoTitleModelImpl();

        gsyVideoPlayer = v.findViewById(R.id.video_item_sv_video);
        rl_reserve = v.findViewById(R.id.video_item_rl_shopinfo);
        rl_collect = v.findViewById(R.id.video_item_rl_collect);
        rl_share = v.findViewById(R.id.video_item_rl_share);
        rl_address = v.findViewById(R.id.video_item_rl_address);
        ll_desc = v.findViewById(R.id.video_item_ll_desc);

        tv_username = v.findViewById(R.id.video_item_tv_uploadname);
        tv_desc = v.findViewById(R.id.video_item_tv_desc);
        tv_descinfo = v.findViewById(R.id.video_item_tv_descinfo);
        tv_shopname = v.findViewById(R.id.video_item_tv_shopname);
        tv_distance = v.findViewById(R.id.video_item_tv_distance);

        iv_reserve = v.findViewById(R.id.video_item_iv_shopinfo);
        iv_collect = v.findViewById(R.id.video_item_iv_collect);
        iv_share = v.findViewById(R.id.video_item_iv_share);

        v_bot = v.findViewById(R.id.video_item_bot);

        rl_comment = v.findViewById(R.id.video_item_rl_comment);
        tv_collectCount = v.findViewById(R.id.video_item_tv_collect_count);
        tv_commentCount = v.findViewById(R.id.video_item_tv_comment_count);
        tv_shareCount = v.findViewById(R.id.video_item_tv_share_count);

        // Shows v_bot only when isTab is true; otherwise it is GONE and takes no layout space.
        gsyVideoPlayer.setIsTab(isTab);

        if(isTab){
            v_bot.setVisibility(View.VISIBLE);
        }else{
            v_bot.setVisibility(View.GONE);
        }

        // A single thumbnail view is created per holder and reused as the player's thumb for every
        // item this holder binds, which is why it is detached from any old parent before each
        // build.
        iv_thumImg = new ImageView(context);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    /**
     * Payloads follow RecyclerView's partial-bind rule: an empty list means a full bind, otherwise
     * only the first element is read and must be an Integer. A null videoItem leaves the row
     * exactly as it was.
     */
    public void onBind(final int position, final VideoItem videoItem, @NonNull List<Object> payloads){
        if(videoItem!=null) {
            // The cover is loaded on every call, before the payload check, so even the partial
            // refreshes for payloads 0, 2 and 3 reload it.
            gsyVideoPlayer.loadCoverImage(videoItem.getCover(), R.drawable.img_video_default);
            // Full bind: text, distance, description hint, thumbnail, counts, every click listener
            // and the player options are all set again from this item.
            if(payloads.isEmpty()){
                tv_username.setText("@" + videoItem.getUpload_name());
                tv_desc.setText(videoItem.getDesc());
                tv_shopname.setText(videoItem.getStore_name());

                // Both points are parsed from strings, so a non-numeric latitude or longitude on
                // the item throws NumberFormatException here before any later view is updated.
                LatLng curLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                LatLng licenseLatLng = new LatLng(Double.parseDouble(videoItem.getLatitude()), Double.parseDouble(videoItem.getLongitude()));
                // The distance is truncated to an int before the check. For example, 0.8 gives 0
                // and shows "0m", while 1523.6 gives 1523, which goes to formatDistanceNoCheck.
                // The distance is computed a second time in the else branch.
                if ((int)DistanceUtil.getDistance(curLatLng, licenseLatLng) == 0) {
                    tv_distance.setText("0m");
                } else {
                    tv_distance.setText(UIUtils.formatDistanceNoCheck((int) DistanceUtil.getDistance(curLatLng, licenseLatLng)));
                }

                // Only descriptions longer than 15 characters get the expand hint and a tap that
                // opens the full text: 16 characters shows it, 15 does not. The listener is
                // cleared in the short case because a recycled row may still hold the previous
                // item's listener.
                if (videoItem.getDesc().length() > 15) {
                    tv_descinfo.setVisibility(View.VISIBLE);
                    ll_desc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDescInfoDialog(videoItem);
                        }
                    });
                } else {
                    tv_descinfo.setVisibility(View.GONE);
                    ll_desc.setOnClickListener(null);
                }

                // getVideoCoverType decides from the item's width and height whether the thumbnail
                // crops to fill (CENTER_CROP) or fits whole inside the view (FIT_CENTER).
                if(UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())){
                    iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Loads the cover into the reused thumbnail, with the default image as both
                // placeholder and error image.
                UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default, R.drawable.img_video_default, false, false);

                // An Android View can have only one parent, and the builder hands this same view
                // to the player again; detaching it first avoids the IllegalStateException that
                // adding a view that already has a parent would raise.
                if(iv_thumImg.getParent()!=null) {
                    ((ViewGroup)iv_thumImg.getParent()).removeView(iv_thumImg);
                }

                //收藏及评论分享等数量
                if(videoItem.getCollect().equals("true")){
                    // The collect icon is chosen by an exact comparison with the string "true";
                    // any other value, including "True", shows the default icon.
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                }else{
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                }

                // Each count is compared with the literal string "0", which shows a fixed label
                // instead of a number. Anything else goes through Integer.parseInt, so "00" shows
                // formatterNum(0), and a non-numeric or out-of-int-range string throws
                // NumberFormatException.
                if(videoItem.getCollect_count().equals("0")){
                    tv_collectCount.setText("喜欢");
                }else{
                    tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                }

                if(videoItem.getComment_count().equals("0")){
                    tv_commentCount.setText("评论");
                }else{
                    tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                }

                if(videoItem.getShare_count().equals("0")){
                    tv_shareCount.setText("分享");
                }else{
                    tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                }

                //评论
                rl_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Despite the name, showCommentDialog opens no dialog; it posts an event
                        // or sends the user to log in.
                        showCommentDialog(videoItem);
                    }
                });

                //收藏
                rl_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The login check runs on each tap, not at bind time, so a login that
                        // happens after the bind takes effect without rebinding the row.
                        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                        // An empty token counts as logged out. A logged-in tap only posts a
                        // "videolist_collect" event with the position and relate id; the icon and
                        // count change only when a later bind or payload refresh runs.
                        if(!token.equals("")){
                            EventItem eventItem = new EventItem("videolist_collect");
                            // The adapter position captured when this listener was made is sent
                            // as-is; it changes only when the row is bound again.
                            eventItem.setPos(position);
                            eventItem.setId(videoItem.getRelate_id());
                            EventBus.getDefault().post(eventItem);
                        }else{
                            // The logged-out path opens LoginActivity with isNotLogin set to true
                            // instead of posting the event.
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("isNotLogin", true);
                            context.startActivity(intent);
                        }
                    }
                });

                //分享
                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareVideo(videoItem);
                    }
                });

                //店铺信息
                rl_reserve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the store block and the address block lead to the same store page
                        // through toShopInfo.
                        toShopInfo(videoItem);
                    }
                });

                rl_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toShopInfo(videoItem);
                    }
                });

                // A new map is made on every bind and passed to the player through setMapHeadData
                // as request header data for the video URL.
                Map<String, String> header = new HashMap<>();
                header.put("ee", "33");

                //是否开启触摸控件
                gsyVideoOptionBuilder.setIsTouchWiget(false)
                        .setThumbImageView(iv_thumImg)
                        .setUrl(videoItem.getFile())
                        .setVideoTitle(videoItem.getUpload_name())
                        .setCacheWithPlay(false)
                        //自动旋转
                        .setRotateViewAuto(false)
                        //设置锁屏
                        .setLockLand(false)
                        //设置播放tag
                        .setPlayTag(TAG)
                        //设置循环
                        .setLooping(true)
                        //是否需要提示wifi已经wifi变化的view
                        .setNeedShowWifiTip(false)
                        //设置header
                        .setMapHeadData(header)
                        //全屏不显示动画
                        .setShowFullAnimation(false)
                        //全屏不锁屏
                        .setNeedLockFull(false)
                        //用于有多个模式切换的切换位置布局记录
                        .setPlayPosition(position)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            // onQuitFullscreen only calls the base class; onEnterFullscreen adds
                            // the extra behaviour below.
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                gsyVideoPlayer.isIfCurrentIsFullscreen();
                            }

                            @Override
                            public void onQuitFullscreen(String url, Object... objects) {
                                super.onQuitFullscreen(url, objects);
                            }

                            @Override
                            public void onEnterFullscreen(String url, Object... objects) {
                                super.onEnterFullscreen(url, objects);
                                // Turns mute off on the shared GSYVideoManager when entering full
                                // screen, so full-screen playback has sound whatever mute state
                                // the list used.
                                GSYVideoManager.instance().setNeedMute(false);
                                // Casts the first extra callback argument to String and shows it
                                // as the title of the full-screen player, while the in-list title
                                // stays hidden below.
                                gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            }
                        })
                        .build(gsyVideoPlayer);

                //隐藏标题和返回键
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);

                // Title and back button are hidden after build() so the inline list player shows
                // neither.
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

                //设置全屏按键功能
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resolveFullBtn(gsyVideoPlayer);
                    }
                });
            }else{
                // Partial refresh. The first payload is unboxed from Integer, so a payload of
                // another type throws ClassCastException, and only the first payload is read when
                // several are queued. Each case repaints a different subset of the row.
                switch ((Integer) payloads.get(0)){
                    // Payload 0: only the collect icon and the collect tap listener are refreshed;
                    // the counts keep their old text.
                    case 0:
                        if(videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        }else{
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }
                        // The collect listener is set again so the captured position and videoItem
                        // match this bind.
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if(!token.equals("")){
                                    EventItem eventItem = new EventItem("videolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                }else{
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Payload 1 repeats the whole full bind, including the player options and
                    // listeners; the braces scope its local variables.
                    case 1: {
                        tv_username.setText("@" + videoItem.getUpload_name());
                        tv_desc.setText(videoItem.getDesc());
                        tv_shopname.setText(videoItem.getStore_name());

                        // The same parsing and truncation rules as the full bind apply, using the
                        // location read when the holder was built.
                        LatLng curLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        LatLng licenseLatLng = new LatLng(Double.parseDouble(videoItem.getLatitude()), Double.parseDouble(videoItem.getLongitude()));
                        if ((int)DistanceUtil.getDistance(curLatLng, licenseLatLng) == 0) {
                            tv_distance.setText("0m");
                        } else {
                            tv_distance.setText(UIUtils.formatDistanceNoCheck((int) DistanceUtil.getDistance(curLatLng, licenseLatLng)));
                        }

                        if (videoItem.getDesc().length() > 15) {
                            tv_descinfo.setVisibility(View.VISIBLE);
                            ll_desc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDescInfoDialog(videoItem);
                                }
                            });
                        } else {
                            tv_descinfo.setVisibility(View.GONE);
                            ll_desc.setOnClickListener(null);
                        }

                        if(UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())){
                            iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }else{
                            iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default, R.drawable.img_video_default, false, false);

                        if(iv_thumImg.getParent()!=null) {
                            ((ViewGroup)iv_thumImg.getParent()).removeView(iv_thumImg);
                        }

                        //收藏及评论分享等数量
                        if(videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        }else{
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }

                        if(videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText("喜欢");
                        }else{
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        if(videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText("评论");
                        }else{
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }

                        if(videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText("分享");
                        }else{
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }

                        //评论
                        rl_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showCommentDialog(videoItem);
                            }
                        });

                        //收藏
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if(!token.equals("")){
                                    EventItem eventItem = new EventItem("videolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                }else{
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        //分享
                        rl_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareVideo(videoItem);
                            }
                        });

                        //店铺信息
                        rl_reserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toShopInfo(videoItem);
                            }
                        });

                        rl_address.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toShopInfo(videoItem);
                            }
                        });

                        Map<String, String> header = new HashMap<>();
                        header.put("ee", "33");

                        // The builder is rebuilt with the same options as the full bind, with the
                        // play position taken from this bind.
                        gsyVideoOptionBuilder.setIsTouchWiget(false)
                                .setThumbImageView(iv_thumImg)
                                .setUrl(videoItem.getFile())
                                .setVideoTitle(videoItem.getUpload_name())
                                .setCacheWithPlay(false)
                                .setRotateViewAuto(false)
                                .setLockLand(false)
                                .setPlayTag(TAG)
                                .setLooping(true)
                                .setNeedShowWifiTip(false)
                                .setMapHeadData(header)
                                .setShowFullAnimation(false)
                                .setNeedLockFull(false)
                                .setPlayPosition(position)
                                .setVideoAllCallBack(new GSYSampleCallBack() {
                                    @Override
                                    public void onPrepared(String url, Object... objects) {
                                        super.onPrepared(url, objects);
                                        gsyVideoPlayer.isIfCurrentIsFullscreen();
                                    }

                                    @Override
                                    public void onQuitFullscreen(String url, Object... objects) {
                                        super.onQuitFullscreen(url, objects);
                                    }

                                    @Override
                                    public void onEnterFullscreen(String url, Object... objects) {
                                        super.onEnterFullscreen(url, objects);
                                        GSYVideoManager.instance().setNeedMute(false);
                                        gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                                    }
                                })
                                .build(gsyVideoPlayer);

                        //隐藏标题和返回键
                        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);

                        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

                        //设置全屏按键功能
                        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resolveFullBtn(gsyVideoPlayer);
                            }
                        });
                        break;
                    }
                    // Payload 2: refreshes the three counts and the collect listener but not the
                    // collect icon.
                    case 2:
                        if(videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText("喜欢");
                        }else{
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        if(videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText("评论");
                        }else{
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }

                        if(videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText("分享");
                        }else{
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }
                        //收藏
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if(!token.equals("")){
                                    EventItem eventItem = new EventItem("videolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                }else{
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Payload 3: refreshes the collect icon together with all three counts and the
                    // collect listener.
                    case 3:
                        if(videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        }else{
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }

                        if(videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText("喜欢");
                        }else{
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        if(videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText("评论");
                        }else{
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }

                        if(videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText("分享");
                        }else{
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }
                        //收藏
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if(!token.equals("")){
                                    EventItem eventItem = new EventItem("videolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                }else{
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Any other integer payload changes nothing except the cover loaded at the
                    // start of onBind.
                    default:
                        break;
                }
            }

        }
    }

    //店铺详情
    private void toShopInfo(VideoItem videoItem){
        // Opens the store page only when the network is available; otherwise a toast shows
        // ConstantUtil.NET_NOT_CONNECTED and nothing else happens.
        if(UIUtils.isNetworkAvailable()){
            Intent intent = new Intent(context, ShopInfoActivity.class);
            // Passes the item's store id; ishome is always false and serial is always an empty
            // string from this holder.
            intent.putExtra("sid", videoItem.getStore_id());
            intent.putExtra("ishome", false);
            intent.putExtra("serial", "");
            context.startActivity(intent);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //分享
    private void shareVideo(final VideoItem videoItem){
        // Builds the request for the share title from the item's relate id, cover and description;
        // the popup opens only after the model calls back.
        Map<String, String> map = new HashMap<>();
        map.put("relateID", videoItem.getRelate_id());
        map.put("videoCover", videoItem.getCover());
        map.put("videoDesc", videoItem.getDesc());
        // The position sent to the model is always "0", and onShareVideoTitleSuccess does not use
        // the pos it gets back.
        map.put("pos", "0");
        // Nothing is shown until the model calls onShareVideoTitleSuccess on this holder.
        shareVideoTitleModel.getShareVideoTitle(map, this);
    }

    /**
     * The popup fills the screen, and each of the three platform rows closes it before sharing to
     * WEIXIN, WEIXIN_CIRCLE or QQ with the same web link, thumbnail, description and title.
     */
    private void showShareDialog(final String rela_id, final String img, final String des, final String title){
        final View view = LayoutInflater.from(context).inflate(R.layout.share_video_menu, null);

        LinearLayout ll_weixin = view.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixincircle = view.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = view.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = view.findViewById(R.id.sharevideo_tv_outside);

        // MATCH_PARENT in both directions together with focusable true makes the popup cover the
        // whole window and take key events, so taps on the feed behind it are blocked while it is
        // open.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Returning false leaves touches to normal dispatch, so the popup's own child views still
        // get their clicks.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

        //设置背景色
        Drawable background = context.getResources().getDrawable(R.color.color_transparent);
        // A transparent background lets the dimmed activity show through around the menu content.
        popupWindow.setBackgroundDrawable(background);

        //设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The animation style is set after showAtLocation, and update() is then called so the
        // popup picks up the change.
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        // Dims the whole activity window to 70% opacity while the popup is open; the dismiss
        // listener sets it back to 1.0.
        darkenBackground(0.7f);

        //关闭时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup, whether the outside area, a platform row or a
                // system dismissal, passes through here and restores full opacity.
                darkenBackground(1.0f);
            }
        });

        popupWindow.update();

        // The outside text view acts as the tap-outside area, because the full-screen popup leaves
        // no real outside to touch.
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first, so the window opacity is restored before the share
                // screen opens.
                popupWindow.dismiss();
                //分享次数增加
                addShareVideoCount(rela_id);
                //分享
                UMImage image = new UMImage(context, img);
                // The shared link is the fixed address with the relate id appended as its relateID
                // query value; img is loaded through UMImage as the thumbnail.
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID="+rela_id);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription(des);
                // ShareAction needs an Activity, so this cast requires the holder's Context to be
                // one.
                new ShareAction((Activity)context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        // Same flow as the row above, but targets the WEIXIN_CIRCLE platform.
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                //分享次数增加
                addShareVideoCount(rela_id);
                //分享
                UMImage image = new UMImage(context, img);
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID="+rela_id);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription(des);
                new ShareAction((Activity)context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        // Same flow as the rows above, but targets the QQ platform.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                //分享次数增加
                addShareVideoCount(rela_id);
                //分享
                UMImage image = new UMImage(context, img);
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID="+rela_id);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription(des);
                new ShareAction((Activity)context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share();
            }
        });
    }

    /**
     * Only posts a "videolist_share" event carrying the relate id; any change to the shown share
     * count comes from a later bind or payload refresh.
     */
    private void addShareVideoCount(String relate_id){
        EventItem eventItem = new EventItem("videolist_share");
        eventItem.setId(relate_id);
        EventBus.getDefault().post(eventItem);
    }

    //压暗背景
    private void darkenBackground(Float bgcolor) {
        // Casts the Context to Activity to reach its window; alpha 1.0 is fully opaque and 0.7 is
        // 70% opaque.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        // The Float argument is unboxed into the window's alpha.
        lp.alpha = bgcolor;
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)context).getWindow().setAttributes(lp);
    }

    /**
     * Full-screen popup that shows the whole description and uploader name; it is reached only
     * when the description is longer than 15 characters.
     */
    private void showDescInfoDialog(final VideoItem videoItem){
        final View view = LayoutInflater.from(context).inflate(R.layout.fragment_video_item_desc_menu, null);

        TextView tv_outside, tv_uploadname, tv_desc;
        ImageView iv_close;
        tv_outside = view.findViewById(R.id.videoitem_menu_tv_outside);
        tv_uploadname = view.findViewById(R.id.videoitem_menu_tv_uploadname);
        tv_desc = view.findViewById(R.id.videoitem_menu_tv_desc);
        iv_close = view.findViewById(R.id.videoitem_menu_iv_close);

        // The uploader name is shown without the "@" prefix that the row uses.
        tv_uploadname.setText(videoItem.getUpload_name());
        tv_desc.setText(videoItem.getDesc());

        // Same popup setup as the share menu: full screen, focusable, transparent background,
        // shown at the bottom, with the window dimmed while open.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

        //设置背景色
        Drawable background = context.getResources().getDrawable(R.color.color_transparent);
        popupWindow.setBackgroundDrawable(background);

        //设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        darkenBackground(0.7f);

        //关闭时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });

        popupWindow.update();

        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // The close icon and the outside area both dismiss the popup, and dismissal restores the
        // window opacity.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reads the token on each tap: an empty token opens LoginActivity, otherwise a
     * "videolist_comment" event is posted for whichever EventBus subscriber handles comments.
     */
    private void showCommentDialog(VideoItem videoItem){
        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME,Context.MODE_PRIVATE);
        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");

        if(token.equals("")){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            context.startActivity(intent);
        }else{
            EventItem eventItem = new EventItem("videolist_comment");
            eventItem.setId(videoItem.getRelate_id());
            // The comment count is passed as the event's hint exactly as the item's string holds
            // it, with no formatting.
            eventItem.setHint(videoItem.getComment_count());
            EventBus.getDefault().post(eventItem);
        }
    }

    /**
     * Opens a window-level fullscreen copy of the given player using the holder's Context.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    //分享面板中title
    @Override
    public void onShareVideoTitleSuccess(String rela_id, String img, String desc, String title, int pos) {
        // Called by ShareVideoTitleModel once the title is ready; pos is ignored, and the relate
        // id, image and description come back from the request that shareVideo built.
        showShareDialog(rela_id, img, desc, title);
    }

    //友盟分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
