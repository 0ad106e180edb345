/*
 * Binds one shop video row in a RecyclerView list: a GSY cover player, the uploader's avatar and
 * name, a description, the collect, comment and share counts, and the distance from the saved
 * location to the video's coordinates. onBind either fills everything or, when a payload code is
 * given, only refreshes the counts and the collect listener. Collect, comment, list and
 * share-count actions are not carried out here; they are posted on the default EventBus as
 * EventItem objects with string keys, and another subscriber handles them. Sharing takes two
 * steps: ShareVideoTitleModel fetches a title and calls back onShareVideoTitleSuccess, and that
 * callback opens a bottom popup that starts the share through the Umeng ShareAction.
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
 * Implements ShareVideoTitleListener so the holder can pass itself to shareVideoTitleModel and
 * receive the fetched share title.
 */
public class RecyclerItemShopNormalHolder extends RecyclerItemBaseHolder implements ShareVideoTitleListener {
    /**
     * Passed to setPlayTag on every bind, so every row built by this class shares one play tag.
     */
    public final static String TAG = "RecyclerView2List";
    /**
     * Created once per holder in the constructor; shareVideo calls it and gives this holder as the
     * callback.
     */
    private ShareVideoTitleModel shareVideoTitleModel;
    /**
     * Cast from the layout view, so the view with that id must be a SampleCoverVideo or the
     * constructor throws ClassCastException.
     */
    private SampleCoverVideo gsyVideoPlayer;
    private ImageView iv_head;

    private TextView tv_reserve;
    private TextView tv_uploadName;
    private TextView tv_distance;
    private TextView tv_desc;
    private TextView tv_collectCount;
    private RelativeLayout rl_info;

    private ImageView iv_collect;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_comment;
    private RelativeLayout rl_share;
    private TextView tv_commentCount;
    private TextView tv_shareCount;
    private ImageView iv_thumImg;

    /**
     * Reused across binds; each full bind sets every option again and then applies them to
     * gsyVideoPlayer with build().
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * Must be an Activity for sharing and dimming, because showShareDialog and darkenBackground
     * cast it to Activity and would throw ClassCastException otherwise.
     */
    private Context context;
    /**
     * Kept as strings and parsed with Double.parseDouble on each full bind, so a stored value that
     * is not numeric makes onBind throw NumberFormatException.
     */
    private String latitude;
    private String longitude;

    /**
     * Looks up every child view once and reads the saved location once; a location saved after the
     * holder is created is not seen until a new holder is built.
     */
    public RecyclerItemShopNormalHolder(Context context, View v, boolean isTab) {
        super(v);
        this.context = context;

        // The location comes from its own preference file, separate from the SPS_NAME file that
        // holds the login token.
        SharedPreferences sps_loc = context
                .getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
        // If nothing has been stored yet, the ConstantUtil defaults are used, so a distance can
        // always be computed.
        latitude = sps_loc.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = sps_loc.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

        shareVideoTitleModel = new ShareVideoTitleModelImpl();
        //视频区域
        gsyVideoPlayer = (SampleCoverVideo) v.findViewById(R.id.video_shop_item_sv_video);
        iv_head = (ImageView) v.findViewById(R.id.video_shop_item_iv_img);

        tv_reserve = (TextView) v.findViewById(R.id.video_shop_item_tv_reserve);
        tv_uploadName = (TextView) v.findViewById(R.id.video_shop_item_tv_uploadname);
        tv_distance = (TextView) v.findViewById(R.id.video_shop_item_tv_distance);
        tv_desc = (TextView) v.findViewById(R.id.video_shop_item_tv_desc);
        tv_collectCount = (TextView) v.findViewById(R.id.video_shop_item_tv_collectcount);
        rl_info = (RelativeLayout) v.findViewById(R.id.video_shop_item_rl_info);

        iv_collect = (ImageView) v.findViewById(R.id.video_shop_item_iv_collectimg);
        rl_collect = (RelativeLayout) v.findViewById(R.id.video_shop_item_rl_collect);
        rl_comment = (RelativeLayout) v.findViewById(R.id.video_shop_item_rl_comment);
        rl_share = (RelativeLayout) v.findViewById(R.id.video_shop_item_rl_share);
        tv_commentCount = (TextView) v.findViewById(R.id.video_shop_item_tv_commentcount);
        tv_shareCount = (TextView) v.findViewById(R.id.video_shop_item_tv_sharecount);
        // isTab is passed only to the player; the holder does not use it anywhere else.
        gsyVideoPlayer.setIsTab(isTab);

        // The thumbnail view is created in code, not taken from the layout, and the same instance
        // is handed to the builder on every bind.
        iv_thumImg = new ImageView(context);

        // One builder per holder, so option values from an earlier bind stay in it until the next
        // full bind sets them again.
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    /**
     * The payload codes are 0 to 3; an empty list means a full bind. Only payloads.get(0) is read,
     * and it is cast to Integer, so a payload of any other type throws ClassCastException. Any
     * code other than 0 to 3 changes only the cover image.
     */
    public void onBind(final int position, final VideoItem videoItem, @NonNull List<Object> payloads) {
        // With a null item nothing is updated, and the row keeps whatever the previous bind
        // showed.
        if (videoItem != null) {
            //封面显示
            gsyVideoPlayer.loadCoverImage(videoItem.getCover(), R.drawable.img_video_default);

            // Full bind: every text, image and listener is set, and the player is configured with
            // build().
            if (payloads.isEmpty()) {
                UIUtils.setNetImgCicrle(context, videoItem.getHead(), iv_head, R.drawable.img_user_usericon, false);
                tv_uploadName.setText("@" + videoItem.getUpload_name());
                tv_desc.setText(videoItem.getDesc());

                // Only the exact string "true" shows the selected icon, so "True" or "1" shows the
                // default icon. A null collect value throws NullPointerException.
                if (videoItem.getCollect().equals("true")){
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                } else {
                    iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                }
                // "0" is shown as is without parsing. Any other value goes through
                // Integer.parseInt, so a value that is not an integer, or one larger than
                // Integer.MAX_VALUE, throws NumberFormatException. The same rule is used for the
                // comment and share counts below.
                if (!videoItem.getCollect_count().equals("0")){
                    tv_collectCount.setText(
                            UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                } else {
                    tv_collectCount.setText("0");
                }
                if (!videoItem.getComment_count().equals("0")){
                    tv_commentCount.setText(
                            UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                } else {
                    tv_commentCount.setText("0");
                }
                if (!videoItem.getShare_count().equals("0")){
                    tv_shareCount.setText(
                            UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                } else {
                    tv_shareCount.setText("0");
                }

                // Start point is the saved device location and end point is the video's stored
                // coordinates; both are parsed from strings.
                LatLng startLatLng =
                        new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                LatLng endLatLng = new LatLng(Double.parseDouble(videoItem.getLatitude()),
                        Double.parseDouble(videoItem.getLongitude()));
                // DistanceUtil.getDistance returns a double in metres, and the cast to int
                // truncates it, so 0.7 m becomes 0 and is shown as "0m". For example, 1234.9 m
                // becomes 1234 and is passed to formatDistanceNoCheck. The distance is computed a
                // second time for the else branch.
                if ((int) DistanceUtil.getDistance(startLatLng, endLatLng) == 0) {
                    tv_distance.setText("0m");
                } else {
                    tv_distance.setText(UIUtils
                            .formatDistanceNoCheck((int) DistanceUtil.getDistance(startLatLng, endLatLng)));
                }

                //特殊处理视频图片显示类型
                if (UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())) {
                    // getVideoCoverType decides from the video's width and height whether the
                    // thumbnail is cropped to fill the view or fitted whole inside it.
                    iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // The thumbnail loads the same cover URL as loadCoverImage above, and uses the
                // default drawable as both placeholder and error image.
                UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default,
                       R.drawable.img_video_default,
                        false, false);

                // A View can have only one parent, and the reused thumbnail may still be attached
                // to the player from the last bind. Detaching it first lets the builder attach it
                // again without Android throwing IllegalStateException.
                if (iv_thumImg.getParent() != null) {
                    ViewGroup vp = (ViewGroup) (iv_thumImg.getParent());
                    vp.removeView(iv_thumImg);
                }

                // Each listener closes over this bind's videoItem and position, so it is set again
                // on every bind to stop a recycled row from acting on the item it showed before.
                tv_reserve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toReserveShop(videoItem);
                    }
                });

                //跳转视频列表
                rl_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toVideoList(videoItem,position);
                    }
                });

                //收藏
                rl_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login check reads the token at click time, so a user who logs in
                        // after the row was bound can collect without a rebind.
                        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                        // With a token, the holder only posts the collect event with the bound
                        // position and relate id; the request and the new counts come back through
                        // another bind with a payload.
                        if (!token.equals("")) {
                            EventItem eventItem = new EventItem("shopvideolist_collect");
                            eventItem.setPos(position);
                            eventItem.setId(videoItem.getRelate_id());
                            EventBus.getDefault().post(eventItem);
                        } else {
                            // With no token, the click opens LoginActivity with isNotLogin set to
                            // true and nothing is posted.
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("isNotLogin", true);
                            context.startActivity(intent);
                        }
                    }
                });

                //评论
                rl_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentDialog(videoItem);
                    }
                });

                // Sharing does not open the dialog directly; it first asks the model for a title,
                // see shareVideo.
                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareVideo(videoItem,position);
                    }
                });

                // Request headers for the video stream, passed to the player through
                // setMapHeadData.
                Map<String, String> header = new HashMap<>();
                header.put("ee", "33");

                // setPlayTag(TAG) together with setPlayPosition(position) identifies which row's
                // player is active in GSYVideoManager. setLooping makes the video replay, and the
                // thumbnail, URL and uploader name used as the title all come from this item.
                // build() applies all the options to gsyVideoPlayer.
                gsyVideoOptionBuilder
                        .setIsTouchWiget(false)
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
                                // Fullscreen playback always turns global mute off in
                                // GSYVideoManager, whatever mute state the list player had.
                                GSYVideoManager.instance().setNeedMute(false);
                                // The first extra callback argument is cast to String and shown as
                                // the fullscreen title; a non-String value throws
                                // ClassCastException.
                                gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            }
                        }).build(gsyVideoPlayer);

                // The title and back button are hidden on the inline player after build(); the
                // fullscreen player shows its own title, set in onEnterFullscreen.
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

                // The fullscreen button's click listener is replaced so that it goes through
                // resolveFullBtn.
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resolveFullBtn(gsyVideoPlayer);
                            }
                        });
            } else {
                // Auto-unboxing a null first payload throws NullPointerException.
                switch ((Integer) payloads.get(0)) {
                    // Code 0 refreshes the collect icon, the three counts and the collect listener
                    // only; the player, texts and distance are not touched.
                    case 0:
                        if (videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if (!videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        } else {
                            tv_collectCount.setText("0");
                        }
                        if (!videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        } else {
                            tv_commentCount.setText("0");
                        }
                        if (!videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        } else {
                            tv_shareCount.setText("0");
                        }

                        // The collect listener is set again so that its captured videoItem and
                        // position match this bind.
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("shopvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Code 1 does the same work as a full bind, including reading the location
                    // again and configuring the player again with build().
                    case 1:
                        UIUtils.setNetImgCicrle(context, videoItem.getHead(), iv_head, R.drawable.img_user_usericon, false);
                        tv_uploadName.setText("@" + videoItem.getUpload_name());
                        tv_desc.setText(videoItem.getDesc());

                        if (videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if (!videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        } else {
                            tv_collectCount.setText("0");
                        }
                        if (!videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        } else {
                            tv_commentCount.setText("0");
                        }
                        if (!videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        } else {
                            tv_shareCount.setText("0");
                        }

                        LatLng startLatLng =
                                new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        LatLng endLatLng = new LatLng(Double.parseDouble(videoItem.getLatitude()),
                                Double.parseDouble(videoItem.getLongitude()));
                        if ((int) DistanceUtil.getDistance(startLatLng, endLatLng) == 0) {
                            tv_distance.setText("0m");
                        } else {
                            tv_distance.setText(UIUtils
                                    .formatDistanceNoCheck((int) DistanceUtil.getDistance(startLatLng, endLatLng)));
                        }

                        //特殊处理视频图片显示类型
                        if (UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())) {
                            iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default,
                               R.drawable.img_video_default,
                                false, false);

                        if (iv_thumImg.getParent() != null) {
                            ViewGroup vp = (ViewGroup) (iv_thumImg.getParent());
                            vp.removeView(iv_thumImg);
                        }

                        tv_reserve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toReserveShop(videoItem);
                            }
                        });

                        //跳转视频列表
                        rl_info.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toVideoList(videoItem,position);
                            }
                        });

                        //收藏
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("shopvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });

                        //评论
                        rl_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentDialog(videoItem);
                            }
                        });

                        rl_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareVideo(videoItem,position);
                            }
                        });

                        Map<String, String> header = new HashMap<>();
                        header.put("ee", "33");

                        gsyVideoOptionBuilder
                                .setIsTouchWiget(false)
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
                                }).build(gsyVideoPlayer);

                        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

                        gsyVideoPlayer.getFullscreenButton().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resolveFullBtn(gsyVideoPlayer);
                                    }
                                });
                        break;
                    // Codes 2 and 3 do the same as code 0: collect icon, counts and collect
                    // listener.
                    case 2:
                        if (videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if (!videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        } else {
                            tv_collectCount.setText("0");
                        }
                        if (!videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        } else {
                            tv_commentCount.setText("0");
                        }
                        if (!videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        } else {
                            tv_shareCount.setText("0");
                        }

                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("shopvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // The fields refreshed here are the same as for codes 0 and 2.
                    case 3:
                        if (videoItem.getCollect().equals("true")){
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_shopvideo_item_collect_default);
                        }
                        if (!videoItem.getCollect_count().equals("0")){
                            tv_collectCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        } else {
                            tv_collectCount.setText("0");
                        }
                        if (!videoItem.getComment_count().equals("0")){
                            tv_commentCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        } else {
                            tv_commentCount.setText("0");
                        }
                        if (!videoItem.getShare_count().equals("0")){
                            tv_shareCount.setText(
                                    UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        } else {
                            tv_shareCount.setText("0");
                        }

                        // The collect handler here is the same as the one in the full bind.
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("shopvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Opens ShopInfoActivity for this video's store_id, with ishome set to false and an empty
     * serial.
     */
    private void toReserveShop(VideoItem videoItem) {
        Intent intent = new Intent(context, ShopInfoActivity.class);
        intent.putExtra("sid", videoItem.getStore_id());
        intent.putExtra("ishome", false);
        intent.putExtra("serial", "");
        context.startActivity(intent);
    }

    /**
     * 跳转视频列表
     * @param videoItem
     */
    private void toVideoList(VideoItem videoItem,int position) {
        // Only the bind-time position is sent; the event carries no item id.
        EventItem eventItem = new EventItem("shopvideolist_tolist");
        eventItem.setPos(position);
        EventBus.getDefault().post(eventItem);
    }

    /**
     * 分享视频
     * @param videoItem
     */
    private void shareVideo(VideoItem videoItem,int position) {
        // pos is passed as a decimal string, for example 3 becomes "3", because the params map
        // holds only strings.
        Map<String, String> params = new HashMap<>();
        params.put("relateID", videoItem.getRelate_id());
        params.put("videoCover", videoItem.getCover());
        params.put("videoDesc", videoItem.getDesc());
        params.put("pos", position+"");

        // The model reports back through onShareVideoTitleSuccess, which opens the share popup; if
        // that callback never fires, no popup is shown.
        shareVideoTitleModel.getShareVideoTitle(params, this);
    }

    /**
     * Builds and shows a full-screen, focusable popup with three share targets and an outside
     * area. Every target dismisses the popup, posts the share-count event, and then starts the
     * share with a web link built from relateId, using cover as the thumbnail, title and desc.
     */
    private void showShareDialog(final String relateId, final String cover, final String desc, final String title, final int position) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_video_menu, null);
        LinearLayout ll_weixin = (LinearLayout) contentView.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixinCircle =
                (LinearLayout) contentView.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = (LinearLayout) contentView.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = (TextView) contentView.findViewById(R.id.sharevideo_tv_outside);
        // MATCH_PARENT in both directions makes the popup fill the window, and the true argument
        // makes it focusable so it receives key and touch input.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's own handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置背景颜色
        popupWindow.setBackgroundDrawable(
                context.getResources().getDrawable(R.color.color_transparent));
        //设置popupWindow的显示的位置
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //设置popupWindow的弹出和消失动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        // The animation style is set after showAtLocation, so update() is what makes it apply to
        // the popup already on screen.
        popupWindow.update();

        // Dims the host window while the popup is up; the dismiss listener below sets alpha back
        // to 1f, so every way of closing the popup also restores the window.
        darkenBackground(0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        popupWindow.update();
        // The outside text view acts as the close area; tapping it dismisses the popup, and that
        // runs the dismiss listener.
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Share to the WEIXIN platform. The popup closes first, and the share count is posted
        // before the share starts, so it is counted whatever the share result is.
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Posts the shopvideolist_share event with the relate id and the position the
                // model returned.
                addShareVideoCount(relateId,position);
                // The thumbnail is built from the cover URL string; title and description come
                // from the model callback and the item.
                UMImage thumb = new UMImage(context, cover);
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID=" + relateId);
                web.setTitle(title);
                web.setThumb(thumb);
                web.setDescription(desc);

                // ShareAction needs an Activity, so the context is cast. Results go to
                // umShareListener, whose callbacks are all empty.
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener).share();
            }
        });
        // Same steps as the handler above, with WEIXIN_CIRCLE as the platform.
        ll_weixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
               addShareVideoCount(relateId,position);
                UMImage thumb = new UMImage(context, cover);
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID=" + relateId);
                web.setTitle(title);
                web.setThumb(thumb);
                web.setDescription(desc);

                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).share();
            }
        });
        // Same steps again, with QQ as the platform.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relateId,position);
                UMImage thumb = new UMImage(context, cover);
                UMWeb web = new UMWeb("https://share.example/home/home/vid?relateID=" + relateId);
                web.setTitle(title);
                web.setThumb(thumb);
                web.setDescription(desc);

                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener).share();
            }
        });
    }

    /**
     * 增加分享计数
     */
    private void addShareVideoCount(String relateId,int position) {
        // Posts a share event with the relate id and position; updating the count is left to the
        // event's subscriber.
        EventItem eventItem = new EventItem("shopvideolist_share");
        eventItem.setId(relateId);
        eventItem.setPos(position);
        EventBus.getDefault().post(eventItem);
    }

    /**
     * 设置屏幕背景透明度
     *
     * @param bgAlpha
     */
    private void darkenBackground(Float bgAlpha) {
        // Edits the host Activity window's attributes; alpha 0.7 draws the window at 70% opacity,
        // and 1f restores full opacity.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // The Float argument is unboxed here, so a null value would throw NullPointerException.
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * 显示评论对话框
     */
    private void showCommentDialog(VideoItem videoItem) {
        // Same login check as the collect click: an empty or missing token sends the user to
        // LoginActivity.
        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
        if (!token.equals(""))
            //评论
        {
            EventItem eventItem = new EventItem("shopvideolist_comment");
            eventItem.setId(videoItem.getRelate_id());
            // The current comment count string is sent in the hint field, together with the relate
            // id.
            eventItem.setHint(videoItem.getComment_count());
            // Unlike the collect and list events, which send the position captured at bind time,
            // this reads the holder's adapter position at click time.
            eventItem.setPos(getAdapterPosition());
            EventBus.getDefault().post(eventItem);
        } else {
            //去登录
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isNotLogin", true);
            context.startActivity(intent);
        }
    }

    /**
     * 处理全屏按钮点击事件
     *
     * @param videoPlayer
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer videoPlayer) {
        // Both boolean arguments are true, which asks GSY to hide the action bar and the status
        // bar in fullscreen.
        videoPlayer.startWindowFullscreen(context, true, true);
    }

    /**
     * All four callbacks are empty, so the outcome of a share (start, success, error, cancel)
     * changes nothing in this holder.
     */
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

    /**
     * Passes the model's result straight to showShareDialog; relateId, cover, desc and position
     * come from the model, and title is the fetched title.
     */
    @Override
    public void onShareVideoTitleSuccess(String relateId, String cover, String desc, String title, int position) {
        showShareDialog(relateId,cover,desc,title,position);
    }
}
