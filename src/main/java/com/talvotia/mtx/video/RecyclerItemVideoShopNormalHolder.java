/*
 * Binds one shop video entry into a list row: it sets up an embedded video player, avatar,
 * caption, distance from the saved location, and the collect, comment and share counters and
 * buttons. onBind either fills the whole row (empty payloads) or, when the first payload is an
 * int, refreshes only some parts. User actions mostly leave as EventBus events whose tags start
 * with "searchshopvideolist_", opening LoginActivity instead when no token is saved. Sharing first
 * asks ShareVideoTitleModel for a title, and this holder is its listener, so the share popup opens
 * from onShareVideoTitleSuccess. The saved coordinates, the reused thumbnail view and the reused
 * option builder are shared by every bind of one holder.
 */
package com.talvotia.mtx.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Implements ShareVideoTitleListener so that shareVideo can pass this holder to the title model,
 * which calls back into onShareVideoTitleSuccess to open the share popup.
 */
public class RecyclerItemVideoShopNormalHolder extends RecyclerItemBaseHolder implements ShareVideoTitleListener {

    /**
     * Passed to the option builder as the play tag, together with the bind-time position, on every
     * full bind; every row built by this class uses the same tag.
     */
    public static final String TAG = "RecyclerView2List";

    /**
     * Used as an Activity by darkenBackground and by ShareAction, so a holder built with a
     * non-Activity context throws ClassCastException as soon as the share popup opens.
     */
    private Context context;
    private SampleCoverVideo gsyVideoPlayer;
    private TextView tv_reserve,tv_uploadName,tv_distance,tv_desc,tv_collectCount,tv_commentCount,tv_shareCount;
    private ImageView iv_head,iv_collect,iv_thumImg;

    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * Read once in the constructor and kept as strings. They are parsed with Double.parseDouble on
     * every full bind, so a saved value that is not numeric throws NumberFormatException there. A
     * location saved after the holder was built is not seen by this holder.
     */
    private String latitude,longitude;
    private RelativeLayout rl_collect,rl_comment,rl_share,rl_info;

    /**
     * Used only by shareVideo, which makes this holder the callback for the title request.
     */
    private ShareVideoTitleModel shareVideoTitleModel;

    /**
     * umeng分享监听
     */
    private UMShareListener umShareListener = new UMShareListener() {

        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /** 
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }
        
        /** 
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }
        
        /** 
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Caches every child view of the row once, so that onBind only updates content and never looks
     * views up again; isTab is handed straight to the player.
     */
    public RecyclerItemVideoShopNormalHolder(Context context, View itemView, boolean isTab) {
        super(itemView);
        this.context = context;
        // Reads the last saved latitude and longitude from the location preferences file. The
        // ConstantUtil defaults are used when nothing has been saved, so the distance can still be
        // computed.
        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_LOCINFO,Context.MODE_PRIVATE);
        latitude = sps.getString(ConstantUtil.SPS_LOC_LAT,ConstantUtil.DEFAULT_LAT);
        longitude = sps.getString(ConstantUtil.SPS_LOC_LON,ConstantUtil.DEFAULT_LON);

        shareVideoTitleModel = new ShareVideoTitleModelImpl();

        gsyVideoPlayer = itemView.findViewById(R.id.video_shop_item_sv_video);
        iv_head = itemView.findViewById(R.id.video_shop_item_iv_img);
        tv_reserve = itemView.findViewById(R.id.video_shop_item_tv_reserve);
        tv_uploadName = itemView.findViewById(R.id.video_shop_item_tv_uploadname);
        tv_distance = itemView.findViewById(R.id.video_shop_item_tv_distance);
        tv_desc = itemView.findViewById(R.id.video_shop_item_tv_desc);
        tv_collectCount = itemView.findViewById(R.id.video_shop_item_tv_collectcount);
        rl_info = itemView.findViewById(R.id.video_shop_item_rl_info);
        iv_collect = itemView.findViewById(R.id.video_shop_item_iv_collectimg);
        rl_collect = itemView.findViewById(R.id.video_shop_item_rl_collect);
        rl_comment = itemView.findViewById(R.id.video_shop_item_rl_comment);
        rl_share = itemView.findViewById(R.id.video_shop_item_rl_share);
        tv_commentCount = itemView.findViewById(R.id.video_shop_item_tv_commentcount);
        tv_shareCount = itemView.findViewById(R.id.video_shop_item_tv_sharecount);

        // Tells the cover player whether it is shown in a tab; the player's own code decides what
        // that changes.
        gsyVideoPlayer.setIsTab(isTab);

        // Made in code rather than inflated: it becomes the player's thumbnail through the
        // builder, and the same instance is reused across binds, which is why onBind detaches it
        // from any old parent first.
        iv_thumImg = new ImageView(context);
        // One builder per holder, configured again on each full bind; each setter overwrites the
        // previous bind's value before build applies them to the player.
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }


    /**
     * Empty payloads mean a full bind; otherwise only payloads.get(0) is read and unboxed to an
     * int, so later payloads in the same list are ignored and a payload that is not an Integer
     * throws ClassCastException. Types 0, 2 and 3 refresh the same counters and the collect
     * listener, 1 repeats the full bind, and any other value leaves the row as it was. A null item
     * skips everything, so a recycled row keeps the previous item's content.
     */
    public void onBind(final int position, final VideoItem item,@NonNull List payloads) {
        if (item != null) {
            // Runs before the payload check, so the player cover is reloaded on partial refreshes
            // too, not only on full binds.
            gsyVideoPlayer.loadCoverImage(item.getCover(),R.drawable.img_video_default);
            if(payloads.isEmpty()){
                UIUtils.setNetImgCicrle(context,item.getHead(),iv_head,R.drawable.img_user_usericon,false);
                // The uploader name is shown with an "@" in front, for example "shop" becomes
                // "@shop".
                tv_uploadName.setText("@"+item.getUpload_name());
                tv_desc.setText(item.getDesc());
                // Collect state is a string: only exactly "true" selects the highlighted icon, and
                // any other text shows the default one. A null value throws NullPointerException
                // at equals.
                if(item.getCollect().equals("true")){
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                }else {
                    iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                }
                // "0" is written as-is and skips formatting. Any other value goes through
                // Integer.parseInt and UIUtils.formatterNum, so text that is not a whole number in
                // int range throws NumberFormatException. The comment and share counts below
                // follow the same rule.
                if(item.getCollect_count().equals("0")){
                    tv_collectCount.setText("0");
                }else {
                    tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getCollect_count())));
                }
                if(item.getComment_count().equals("0")){
                    tv_commentCount.setText("0");
                }else {
                    tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getComment_count())));
                }
                if(item.getShare_count().equals("0")){
                    tv_shareCount.setText("0");
                }else {
                    tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getShare_count())));
                }
                // The start point is the saved device location and the end point is the item's
                // coordinates. Both are parsed from strings, so empty or non-numeric item
                // coordinates throw here.
                LatLng start = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                LatLng end = new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude()));
                // The distance from the Baidu DistanceUtil is cut to an int, so anything under one
                // unit, for example 0.8, becomes 0 and shows "0m". Larger values such as 1530 are
                // passed to formatDistanceNoCheck. The distance is computed a second time for the
                // text instead of being kept from the check.
                if(((int)DistanceUtil.getDistance(start,end)) == 0){
                    tv_distance.setText("0m");
                }else{
                    tv_distance.setText(UIUtils.formatDistanceNoCheck((int)DistanceUtil.getDistance(start,end)));
                }

                // The cover's width and height decide the thumbnail scaling: true from
                // UIUtils.getVideoCoverType crops the image to fill the view, false fits the whole
                // image inside it.
                if (UIUtils.getVideoCoverType(item.getWidth(),item.getHeight())){
                    iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else {
                    iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Loads the same cover into the separate thumbnail view, using the default image
                // both as placeholder and as error image, apart from the player's own
                // loadCoverImage call above.
                UIUtils.setNetImg(context,item.getCover(),iv_thumImg,R.drawable.img_video_default,R.drawable.img_video_default,false,false);

                // A View can have only one parent, and Android throws IllegalStateException when a
                // child that still has one is added again. Detaching the reused thumbnail here
                // lets the builder place it in the player again.
                if (iv_thumImg.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) iv_thumImg.getParent();
                    viewGroup.removeView(iv_thumImg);
                }
                //立即预定
                tv_reserve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toReserveShop(item);
                    }
                });

                //跳转列表
                rl_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toVideoList(item,position);
                    }
                });

                //点赞
                rl_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                        String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
                        if(!token.equals("")){
                            EventItem event = new EventItem("searchshopvideolist_collect");
                            event.setPos(position);
                            event.setId(item.getRelate_id());
                            EventBus.getDefault().post(event);
                        }else {
                            Intent login = new Intent(context,LoginActivity.class);
                            login.putExtra("isNotLogin",true);
                            context.startActivity(login);
                        }
                    }
                });

                //评论
                rl_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentDialog(item);
                    }
                });

                //分享
                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareVideo(item,position);
                    }
                });

                // Raw map handed to the player through setMapHeadData as extra request header data
                // for the video URL.
                Map header = new HashMap();
                header.put("ee", "33");

                // Plays item.getFile() in a loop with in-row touch gestures, cache-while-playing,
                // auto rotation, landscape lock, the wifi tip and the fullscreen animation all
                // turned off. The play tag and position pair this player with its row, and
                // build(gsyVideoPlayer) applies the settings to this row's player.
                gsyVideoOptionBuilder
                        .setIsTouchWiget(false)
                        .setThumbImageView(iv_thumImg)
                        .setUrl(item.getFile())
                        .setVideoTitle(item.getUpload_name())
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

                            // When fullscreen starts, sound is turned on through the shared
                            // manager, and the fullscreen player is given a title. That player is
                            // the one getCurrentPlayer returns, and its title view is set even
                            // though the in-row title view stays hidden.
                            @Override
                            public void onEnterFullscreen(String url, Object... objects) {
                                super.onEnterFullscreen(url, objects);
                                GSYVideoManager.instance().setNeedMute(false);
                                // The title text comes from the first extra callback argument,
                                // cast to String.
                                gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            }
                        }).build(gsyVideoPlayer);

                //隐藏标题和返回键，设置全屏按键功能
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
                // Replaces the fullscreen button's handler, so a tap goes through resolveFullBtn.
                // This runs after build, so the handler set here is the one that stays on the
                // button.
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resolveFullBtn(gsyVideoPlayer);
                    }
                });
            }else {
                // Payload codes as handled below: 0, 2 and 3 refresh the collect icon, the three
                // counters and the collect listener; 1 redoes everything a full bind does.
                int type = (int)payloads.get(0);
                switch (type){
                    case 0:
                        if(item.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        }else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if(item.getCollect_count().equals("0")){
                            tv_collectCount.setText("0");
                        }else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getCollect_count())));
                        }
                        if(item.getComment_count().equals("0")){
                            tv_commentCount.setText("0");
                        }else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getComment_count())));
                        }
                        if(item.getShare_count().equals("0")){
                            tv_shareCount.setText("0");
                        }else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getShare_count())));
                        }

                        //点赞
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
                                if(!token.equals("")){
                                    EventItem event = new EventItem("searchshopvideolist_collect");
                                    event.setPos(position);
                                    event.setId(item.getRelate_id());
                                    EventBus.getDefault().post(event);
                                }else {
                                    Intent login = new Intent(context,LoginActivity.class);
                                    login.putExtra("isNotLogin",true);
                                    context.startActivity(login);
                                }
                            }
                        });
                        break;
                    // Repeats the full bind, including distance, thumbnail, all listeners and a
                    // rebuilt player, for cases where the whole entry changed but the adapter sent
                    // a payload.
                    case 1:
                        UIUtils.setNetImgCicrle(context,item.getHead(),iv_head,R.drawable.img_user_usericon,false);
                        tv_uploadName.setText("@"+item.getUpload_name());
                        tv_desc.setText(item.getDesc());
                        if(item.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        }else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if(item.getCollect_count().equals("0")){
                            tv_collectCount.setText("0");
                        }else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getCollect_count())));
                        }
                        if(item.getComment_count().equals("0")){
                            tv_commentCount.setText("0");
                        }else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getComment_count())));
                        }
                        if(item.getShare_count().equals("0")){
                            tv_shareCount.setText("0");
                        }else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getShare_count())));
                        }
                        // The same truncation as the full bind: a distance below one unit shows
                        // "0m".
                        LatLng start = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                        LatLng end = new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude()));
                        if(((int)DistanceUtil.getDistance(start,end)) == 0){
                            tv_distance.setText("0m");
                        }else{
                            tv_distance.setText(UIUtils.formatDistanceNoCheck((int)DistanceUtil.getDistance(start,end)));
                        }

                        if (UIUtils.getVideoCoverType(item.getWidth(),item.getHeight())){
                            iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }else {
                            iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        UIUtils.setNetImg(context,item.getCover(),iv_thumImg,R.drawable.img_video_default,R.drawable.img_video_default,false,false);

                        // Needed here too, since the builder below hands the reused thumbnail to
                        // the player again.
                        if (iv_thumImg.getParent() != null) {
                            ViewGroup viewGroup = (ViewGroup) iv_thumImg.getParent();
                            viewGroup.removeView(iv_thumImg);
                        }
                        //立即预定
                        tv_reserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toReserveShop(item);
                            }
                        });

                        //跳转列表
                        rl_info.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toVideoList(item,position);
                            }
                        });

                        //点赞
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
                                if(!token.equals("")){
                                    EventItem event = new EventItem("searchshopvideolist_collect");
                                    event.setPos(position);
                                    event.setId(item.getRelate_id());
                                    EventBus.getDefault().post(event);
                                }else {
                                    Intent login = new Intent(context,LoginActivity.class);
                                    login.putExtra("isNotLogin",true);
                                    context.startActivity(login);
                                }
                            }
                        });

                        //评论
                        rl_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentDialog(item);
                            }
                        });

                        //分享
                        rl_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareVideo(item,position);
                            }
                        });

                        // The same header map as the full bind, rebuilt for each bind.
                        Map header = new HashMap();
                        header.put("ee", "33");

                        // The same player settings as the full bind, built again for the current
                        // item and position.
                        gsyVideoOptionBuilder
                                .setIsTouchWiget(false)
                                .setThumbImageView(iv_thumImg)
                                .setUrl(item.getFile())
                                .setVideoTitle(item.getUpload_name())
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
                                }).build(gsyVideoPlayer);

                        //隐藏标题和返回键，设置全屏按键功能
                        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
                        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resolveFullBtn(gsyVideoPlayer);
                            }
                        });
                        break;
                    // Does the same work as case 0; only the payload number differs, as sent by
                    // the adapter.
                    case 2:
                        if(item.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        }else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if(item.getCollect_count().equals("0")){
                            tv_collectCount.setText("0");
                        }else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getCollect_count())));
                        }
                        if(item.getComment_count().equals("0")){
                            tv_commentCount.setText("0");
                        }else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getComment_count())));
                        }
                        if(item.getShare_count().equals("0")){
                            tv_shareCount.setText("0");
                        }else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getShare_count())));
                        }

                        //点赞
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
                                if(!token.equals("")){
                                    EventItem event = new EventItem("searchshopvideolist_collect");
                                    event.setPos(position);
                                    event.setId(item.getRelate_id());
                                    EventBus.getDefault().post(event);
                                }else {
                                    Intent login = new Intent(context,LoginActivity.class);
                                    login.putExtra("isNotLogin",true);
                                    context.startActivity(login);
                                }
                            }
                        });
                        break;
                    // Also does the same work as case 0: collect icon, counters and collect
                    // listener.
                    case 3:
                        if(item.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        }else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if(item.getCollect_count().equals("0")){
                            tv_collectCount.setText("0");
                        }else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getCollect_count())));
                        }
                        if(item.getComment_count().equals("0")){
                            tv_commentCount.setText("0");
                        }else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getComment_count())));
                        }
                        if(item.getShare_count().equals("0")){
                            tv_shareCount.setText("0");
                        }else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(item.getShare_count())));
                        }

                        //点赞
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
                                if(!token.equals("")){
                                    EventItem event = new EventItem("searchshopvideolist_collect");
                                    event.setPos(position);
                                    event.setId(item.getRelate_id());
                                    EventBus.getDefault().post(event);
                                }else {
                                    Intent login = new Intent(context,LoginActivity.class);
                                    login.putExtra("isNotLogin",true);
                                    context.startActivity(login);
                                }
                            }
                        });
                        break;
                    // Unknown payload codes change nothing beyond the cover reload done before the
                    // payload check.
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 进入预定界面
     * @param item
     */
    private void toReserveShop(VideoItem item){
        // Opens the shop page for the item's store id, with ishome set to false and an empty
        // serial.
        Intent toShopInfo = new Intent(context, ShopInfoActivity.class);
        toShopInfo.putExtra("sid",item.getStore_id());
        toShopInfo.putExtra("ishome",false);
        toShopInfo.putExtra("serial","");
        context.startActivity(toShopInfo);
    }

    /**
     * 跳转列表
     * @param item
     * @param type
     */
    private void toVideoList(VideoItem item,int type){
        // The event carries only the index passed in as type, which is the bind-time position; no
        // item fields go into it.
        EventItem event = new EventItem("searchshopvideolist_tolist");
        event.setPos(type);
        EventBus.getDefault().post(event);
    }

    /**
     * 分享
     * @param item
     */
    private void shareVideo(VideoItem item,int pos){
        // All values go into a raw map; the position is turned into a string by concatenation, so
        // 5 becomes "5". The model's success callback brings the title, and the popup opens from
        // there.
        Map params = new HashMap();
        params.put("relateID",item.getRelate_id());
        params.put("videoCover",item.getCover());
        params.put("videoDesc",item.getDesc());
        params.put("pos",pos+"");
        shareVideoTitleModel.getShareVideoTitle(params,this);
    }

    /**
     * 显示分享弹框
     * @param relate_id
     * @param cover
     * @param desc
     */
    private void showShareDialog(String relate_id,String cover,String desc,String videoTitle,int pos){
        // Inflates the share menu into a popup that fills the screen and is focusable. It dims the
        // activity window to 0.7 alpha, and every dismiss path restores 1.0 through the dismiss
        // listener.
        View view = LayoutInflater.from(context).inflate(R.layout.share_video_menu,null);
        LinearLayout ll_weixin = view.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixincircle = view.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = view.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = view.findViewById(R.id.sharevideo_tv_outside);

        // The last argument makes the popup focusable, so it takes key and touch input ahead of
        // the activity while it is open.
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // The transparent background keeps the full-screen popup see-through, so the dimmed
        // activity still shows behind the menu.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        // Anchored to the bottom centre with no offset. The animation style is set after the popup
        // is shown, and update() is called after it.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        // The dim starts when the popup opens. Restoring it in the dismiss listener covers the
        // outside tap, the back key and each platform button, since all of them close the popup
        // through dismiss.
        darkenBackground(0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });
        popupWindow.update();

        //点击弹窗外消失
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //微信分享
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relate_id,pos);
                UMImage image = new UMImage(context,cover);
                // The shared web link carries relate_id as its query value, and it uses the
                // fetched title, the cover thumbnail and the description.
                UMWeb web = new UMWeb("https://video.example/home/home/vid?relateID="+relate_id);
                web.setTitle(videoTitle);
                web.setThumb(image);
                web.setDescription(desc);
                // ShareAction is built from the holder's context cast to Activity, so this path
                // needs the holder to have been created with an Activity.
                new ShareAction((Activity) context)
                        .withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        //朋友圈
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relate_id,pos);
                UMImage image = new UMImage(context,cover);
                UMWeb web = new UMWeb("https://video.example/home/home/vid?relateID="+relate_id);
                web.setTitle(videoTitle);
                web.setThumb(image);
                web.setDescription(desc);
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        //qq分享
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relate_id,pos);
                UMImage image = new UMImage(context,cover);
                UMWeb web = new UMWeb("https://video.example/home/home/vid?relateID="+relate_id);
                web.setTitle(videoTitle);
                web.setThumb(image);
                web.setDescription(desc);
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share();
            }
        });
    }

    /**
     * 添加分享次数
     */
    private void addShareVideoCount(String relate_id,int pos){
        // Posts the share event with the relate id and the position given to shareVideo, for a
        // subscriber to raise the row's share count.
        EventItem event = new EventItem("searchshopvideolist_share");
        event.setId(relate_id);
        event.setPos(pos);
        EventBus.getDefault().post(event);
    }
    //使背景变暗
    private void darkenBackground(Float bgcolor){
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        // Setting the alpha alone changes nothing; the window only updates when setAttributes is
        // called with the changed layout params.
        lp.alpha = bgcolor;
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)context).getWindow().setAttributes(lp);
    }

    /**
     * 评论
     * @param item
     */
    private void showCommentDialog(VideoItem item){
        // The same token test as the collect button: an empty string sends the user to
        // LoginActivity instead of opening comments.
        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        String token = sps.getString(ConstantUtil.SPS_TOKEN,"");
        if(!token.equals("")){
            // The current comment count travels as the event's hint string. The position comes
            // from getAdapterPosition at click time rather than the bind-time position, so it can
            // be RecyclerView.NO_POSITION (-1) if the holder is no longer attached.
            EventItem itemevent = new EventItem("searchshopvideolist_comment");
            itemevent.setId(item.getRelate_id());
            itemevent.setHint(item.getComment_count());
            itemevent.setPos(getAdapterPosition());
            EventBus.getDefault().post(itemevent);
        }else {
            Intent login = new Intent(context,LoginActivity.class);
            login.putExtra("isNotLogin",true);
            context.startActivity(login);
        }

    }

    /**
     * Starts the library's window fullscreen mode; the two true flags are the action-bar and
     * status-bar arguments of startWindowFullscreen.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * Called by the share title model after shareVideo. It hands the returned relate id, cover,
     * description, title and position straight to showShareDialog, so the popup opens only once a
     * title has arrived.
     */
    @Override
    public void onShareVideoTitleSuccess(String relate_id, String cover, String desc,String videoTitle,int pos) {
        showShareDialog(relate_id,cover,desc,videoTitle,pos);
    }

}
