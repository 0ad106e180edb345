/*
 * Binds one recommended-video list row: a cover video player, uploader and shop text, the distance
 * from the saved device location, and like, comment and share counts with their click actions.
 * onBind does a full bind when no payload is given. For a first payload of 0, 2 or 3 it refreshes
 * only the like icon, the counts, or both, and a payload of 1 repeats the full bind. Likes,
 * comments and share counts are not sent to a server from here. The holder posts EventItem objects
 * with string tags on the default EventBus, or opens LoginActivity when no token is stored.
 * Sharing takes two steps: shareVideo asks ShareVideoTitleModel for a title, and the
 * onShareVideoTitleSuccess callback opens a popup that hands a web link to the Umeng ShareAction.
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
 * Implements ShareVideoTitleListener so the title lookup started in shareVideo can call back into
 * this holder, which then opens the share menu for that video.
 */
public class RecyclerItemRecommendHolder extends RecyclerItemBaseHolder implements ShareVideoTitleListener {
    /**
     * Given to the option builder as the play tag, together with the adapter position. The player
     * library uses the tag and position to tell which list row owns the current playback.
     */
    public static final String TAG = "RecyclerView2List";

    /**
     * The row's player, a SampleCoverVideo. It draws the cover image, receives every option set on
     * gsyVideoOptionBuilder through build, and owns the fullscreen button that resolveFullBtn
     * handles.
     */
    private SampleCoverVideo gsyVideoPlayer;

    private RelativeLayout rl_reserve;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_share;

    private ImageView iv_collect;
    private ImageView iv_share;

    private TextView tv_username;
    private TextView tv_desc;
    private TextView tv_descinfo;

    private RelativeLayout rl_address;
    private LinearLayout ll_desc;
    private TextView tv_shopname;
    private TextView tv_distance;

    private ImageView iv_reserve;
    /**
     * One thumbnail view per holder, created in the constructor and reused for every item. Each
     * bind reloads its image and scale type, then hands it to the player as the thumb image view.
     */
    private ImageView iv_thumImg;

    private TextView tv_collectCount;
    private TextView tv_commentCount;
    private TextView tv_shareCount;

    private RelativeLayout rl_comment;

    private View v_bot;

    /**
     * Device latitude and longitude, kept as strings exactly as stored in preferences. They are
     * parsed with Double.parseDouble on every full bind, so a non-numeric stored value throws
     * NumberFormatException there.
     */
    private String latitude;
    private String longitude;

    /**
     * Used for preferences, intents and inflation. It is also cast to Activity in darkenBackground
     * and in the share clicks, so constructing the holder with a non-Activity context fails with
     * ClassCastException once a popup opens or a share starts.
     */
    private Context context;

    private ShareVideoTitleModel shareVideoTitleModel;

    /**
     * A single builder reused across binds. Each full bind sets every option again and then calls
     * build on the player, so values from the previously bound item are overwritten rather than
     * carried over.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * Reads the saved location once, at construction. A location stored later is not seen by this
     * holder, and distances keep using the snapshot. When no location is saved, the ConstantUtil
     * default latitude and longitude are used.
     */
    public RecyclerItemRecommendHolder(Context context, View v, boolean isTab) {
        super(v);
        this.context = context;
        // Location preferences are a separate file from the SPS_NAME file that holds the login
        // token, which the click handlers read.
        SharedPreferences locPreferences = context.getSharedPreferences(ConstantUtil.SPS_LOCINFO, Context.MODE_PRIVATE);
        latitude = locPreferences.getString(ConstantUtil.SPS_LOC_LAT, ConstantUtil.DEFAULT_LAT);
        longitude = locPreferences.getString(ConstantUtil.SPS_LOC_LON, ConstantUtil.DEFAULT_LON);

        shareVideoTitleModel = new ShareVideoTitleModelImpl();

        gsyVideoPlayer = (SampleCoverVideo) v.findViewById(R.id.video_item_sv_video);
        rl_reserve = (RelativeLayout) v.findViewById(R.id.video_item_rl_shopinfo);
        rl_collect = (RelativeLayout) v.findViewById(R.id.video_item_rl_collect);
        rl_share = (RelativeLayout) v.findViewById(R.id.video_item_rl_share);

        rl_address = (RelativeLayout) v.findViewById(R.id.video_item_rl_address);
        ll_desc = (LinearLayout) v.findViewById(R.id.video_item_ll_desc);

        tv_username = (TextView) v.findViewById(R.id.video_item_tv_uploadname);
        tv_desc = (TextView) v.findViewById(R.id.video_item_tv_desc);
        tv_descinfo = (TextView) v.findViewById(R.id.video_item_tv_descinfo);
        tv_shopname = (TextView) v.findViewById(R.id.video_item_tv_shopname);
        tv_distance = (TextView) v.findViewById(R.id.video_item_tv_distance);

        iv_reserve = (ImageView) v.findViewById(R.id.video_item_iv_shopinfo);
        iv_collect = (ImageView) v.findViewById(R.id.video_item_iv_collect);
        iv_share = (ImageView) v.findViewById(R.id.video_item_iv_share);

        v_bot = v.findViewById(R.id.video_item_bot);

        rl_comment = (RelativeLayout) v.findViewById(R.id.video_item_rl_comment);
        tv_collectCount = (TextView) v.findViewById(R.id.video_item_tv_collect_count);
        tv_commentCount = (TextView) v.findViewById(R.id.video_item_tv_comment_count);
        tv_shareCount = (TextView) v.findViewById(R.id.video_item_tv_share_count);

        // isTab is passed to the player and also decides whether the bottom spacer view v_bot is
        // shown (VISIBLE) or removed from layout (GONE).
        gsyVideoPlayer.setIsTab(isTab);

        if (isTab) {
            v_bot.setVisibility(View.VISIBLE);
        } else {
            v_bot.setVisibility(View.GONE);
        }

        // Created programmatically rather than found in the row layout, because the player takes
        // it as its thumbnail view through setThumbImageView.
        iv_thumImg = new ImageView(context);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    /**
     * Does nothing for a null item. Otherwise it reloads the cover on every call, including
     * partial refreshes. Every click listener captures this call's position and videoItem, so
     * listeners are set again on each bind to avoid acting on an earlier item.
     */
    public void onBind(final int position, final VideoItem videoItem, @NonNull List payloads) {
        if (videoItem != null) {
            //加载封面图
            gsyVideoPlayer.loadCoverImage(videoItem.getCover(), R.drawable.img_video_default);
            // An empty payload list means a full bind. Every text, icon, listener and player
            // option is set from videoItem.
            if (payloads.isEmpty()) {
                //加载用户数据
                tv_username.setText("@" + videoItem.getUpload_name());
                tv_desc.setText(videoItem.getDesc());
                tv_shopname.setText(videoItem.getStore_name());

                // DistanceUtil returns the distance in metres as a double, and the int cast
                // truncates it. For example, 0.9 becomes 0 and 1234.6 becomes 1234.
                LatLng start = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                LatLng end = new LatLng(Double.parseDouble(videoItem.getLatitude()), Double.parseDouble(videoItem.getLongitude()));
                // A truncated distance of 0 is shown as the literal "0m" and is not passed to
                // formatDistanceNoCheck. Any distance under one metre falls into this case.
                if ((int) DistanceUtil.getDistance(start, end) == 0) {
                    tv_distance.setText("0m");
                } else {
                    tv_distance.setText(UIUtils.formatDistanceNoCheck((int) DistanceUtil.getDistance(start, end)));
                }

                //加载视频描述
                final String desc = videoItem.getDesc();
                // A description longer than 15 characters shows tv_descinfo and makes the
                // description area open the full-text popup. A 15-character description shows no
                // indicator and is not clickable.
                if (desc.length() > 15) {
                    tv_descinfo.setVisibility(View.VISIBLE);
                    ll_desc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDescInfoDialog(videoItem);
                        }
                    });
                } else {
                    tv_descinfo.setVisibility(View.GONE);
                    // The listener is cleared explicitly because the same views are reused for
                    // other items. Without this, a short description would still open the popup
                    // registered for an earlier long one.
                    ll_desc.setOnClickListener(null);
                }

                //设置视频封面
                if (UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())) {
                    // UIUtils.getVideoCoverType decides from the video's width and height. A true
                    // result crops the thumbnail to fill the view, and false fits the whole frame
                    // inside it.
                    iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                // Loads the cover into the reusable thumbnail, with img_video_default as both the
                // placeholder and the error image.
                UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default, R.drawable.img_video_default, false, false);
                // A View can have only one parent. The player may still hold this thumbnail from
                // an earlier bind, so it is detached here before build attaches it again as the
                // thumb view.
                if (iv_thumImg.getParent() != null) {
                    ViewGroup parent = (ViewGroup) iv_thumImg.getParent();
                    parent.removeView(iv_thumImg);
                }

                //是否喜欢
                if (videoItem.getCollect().equals("true")) {
                    // The collect flag is compared with the string "true". Any other value,
                    // including "TRUE", shows the unselected icon.
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                } else {
                    iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                }

                //喜欢-加载数量
                if (videoItem.getCollect_count().equals("0")) {
                    // A count of exactly "0" shows the action label in place of a number. Any
                    // other value goes through Integer.parseInt, so a non-numeric count throws
                    // NumberFormatException, and a count such as "00" is formatted rather than
                    // labelled.
                    tv_collectCount.setText("喜欢");
                } else {
                    // UIUtils.formatterNum turns the parsed count into display text. The same
                    // zero-or-format rule is applied to the comment and share counts below.
                    tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                }

                //评论-加载数量
                if (videoItem.getComment_count().equals("0")) {
                    tv_commentCount.setText("评论");
                } else {
                    tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                }
                //加载分享数量
                if (videoItem.getShare_count().equals("0")) {
                    tv_shareCount.setText("分享");
                } else {
                    tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                }

                // Comments need a login as well; showCommentDialog checks the token at click time.
                rl_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentDialog(videoItem);
                    }
                });

                //喜欢点击
                rl_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The token is read when the button is clicked, not when the row is bound.
                        // A user who logs in while the row is on screen can therefore like it
                        // without a rebind.
                        SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                        String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
                        if (!token.equals("")) {
                            // Posts the like request on the default EventBus with the adapter
                            // position and the relate id. The holder does not change the icon or
                            // the count itself; those change only on a later bind, for example
                            // with payload 0, 2 or 3.
                            EventItem eventItem = new EventItem("recommendvideolist_collect");
                            eventItem.setPos(position);
                            eventItem.setId(videoItem.getRelate_id());
                            EventBus.getDefault().post(eventItem);
                        } else {
                            // An empty token, which is the preference default, opens LoginActivity
                            // with isNotLogin set to true instead of posting the like.
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("isNotLogin", true);  //判断是否已登录;
                            context.startActivity(intent);
                        }
                    }
                });

                //分享点击
                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareVideo(videoItem);
                    }
                });

                // The shop-info block and the address block both open the same ShopInfoActivity
                // for the video's store.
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

                // Given to the player through setMapHeadData below as extra header data for
                // loading the video; it is built again on each full bind.
                Map<String, String> header = new HashMap<String, String>();
                header.put("ee", "33");

                // Touch gestures, auto-rotation and landscape lock are turned off; playback loops
                // and is not cached while playing; the Wi-Fi tip and fullscreen animation are off.
                // The play tag and position tie this setup to the row. build applies everything to
                // gsyVideoPlayer.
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
                                // Playback is unmuted on entering fullscreen, so sound plays there
                                // whatever mute state the list has set.
                                GSYVideoManager.instance().setNeedMute(false);
                                // The first extra callback argument is cast to String and shown as
                                // the fullscreen player's title. The inline title and back button
                                // are hidden just below, after build, so only the fullscreen copy
                                // shows a title.
                                gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                            }
                        }).build(gsyVideoPlayer);

                //隐藏标题
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                //隐藏返回键
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
                //设置全屏按键功能
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the player's own fullscreen button handling, so a tap always
                        // goes through resolveFullBtn.
                        resolveFullBtn(gsyVideoPlayer);
                    }
                });
            } else {
                // The first payload must be an Integer, or the cast throws ClassCastException.
                // Payloads after the first are ignored.
                switch ((Integer) payloads.get(0)) {
                    // Payload 0 refreshes only the like icon and re-registers the like listener,
                    // which captures this call's position and videoItem. The counts are left as
                    // they are.
                    case 0:
                        if (videoItem.getCollect().equals("true")) {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }
                        //喜欢点击
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("recommendvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);  //判断是否已登录;
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Payload 1 runs the same steps as the empty-payload branch: texts, distance,
                    // description, thumbnail, icons, counts, listeners and a fresh player build.
                    case 1:
                        //加载用户数据
                        tv_username.setText("@" + videoItem.getUpload_name());
                        tv_desc.setText(videoItem.getDesc());
                        tv_shopname.setText(videoItem.getStore_name());

                        // Same distance rule as the full bind: truncated metres, and 0 shown as
                        // "0m".
                        LatLng start = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        LatLng end = new LatLng(Double.parseDouble(videoItem.getLatitude()), Double.parseDouble(videoItem.getLongitude()));
                        if ((int) DistanceUtil.getDistance(start, end) == 0) {
                            tv_distance.setText("0m");
                        } else {
                            tv_distance.setText(UIUtils.formatDistanceNoCheck((int) DistanceUtil.getDistance(start, end)));
                        }

                        //加载视频描述
                        final String desc = videoItem.getDesc();
                        if (desc.length() > 15) {
                            tv_descinfo.setVisibility(View.VISIBLE);
                            ll_desc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDescInfoDialog(videoItem);
                                }
                            });
                        } else {
                            tv_descinfo.setVisibility(View.GONE);
                            ll_desc.setOnClickListener(null);
                        }

                        //设置视频封面
                        if (UIUtils.getVideoCoverType(videoItem.getWidth(), videoItem.getHeight())) {
                            iv_thumImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            iv_thumImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        // As in the full bind, the thumbnail is reloaded and then detached from
                        // any old parent before build hands it to the player again.
                        UIUtils.setNetImg(context, videoItem.getCover(), iv_thumImg, R.drawable.img_video_default, R.drawable.img_video_default, false, false);
                        if (iv_thumImg.getParent() != null) {
                            ViewGroup parent = (ViewGroup) iv_thumImg.getParent();
                            parent.removeView(iv_thumImg);
                        }

                        //是否喜欢
                        if (videoItem.getCollect().equals("true")) {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }

                        //喜欢-加载数量
                        if (videoItem.getCollect_count().equals("0")) {
                            tv_collectCount.setText("喜欢");
                        } else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        //评论-加载数量
                        if (videoItem.getComment_count().equals("0")) {
                            tv_commentCount.setText("评论");
                        } else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }
                        //加载分享数量
                        if (videoItem.getShare_count().equals("0")) {
                            tv_shareCount.setText("分享");
                        } else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }

                        rl_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentDialog(videoItem);
                            }
                        });

                        //喜欢点击
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("recommendvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);  //判断是否已登录;
                                    context.startActivity(intent);
                                }
                            }
                        });

                        //分享点击
                        rl_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareVideo(videoItem);
                            }
                        });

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

                        Map<String, String> header = new HashMap<String, String>();
                        header.put("ee", "33");

                        // Rebuilds the player with the same options as the full bind, so the video
                        // URL and title follow the current item.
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

                        //隐藏标题
                        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                        //隐藏返回键
                        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
                        //设置全屏按键功能
                        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resolveFullBtn(gsyVideoPlayer);
                            }
                        });
                        break;
                    // Payload 2 refreshes only the three counts and the like listener. The like
                    // icon is not touched.
                    case 2:
                        //喜欢-加载数量
                        if (videoItem.getCollect_count().equals("0")) {
                            tv_collectCount.setText("喜欢");
                        } else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        //评论-加载数量
                        if (videoItem.getComment_count().equals("0")) {
                            tv_commentCount.setText("评论");
                        } else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }
                        //加载分享数量
                        if (videoItem.getShare_count().equals("0")) {
                            tv_shareCount.setText("分享");
                        } else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }

                        //喜欢点击
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("recommendvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);  //判断是否已登录;
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Payload 3 refreshes the like icon and all three counts together, then
                    // re-registers the like listener.
                    case 3:
                        if (videoItem.getCollect().equals("true")) {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_selected_selector);
                        } else {
                            iv_collect.setImageResource(R.drawable.img_video_item_collect_default_selector);
                        }
                        //喜欢-加载数量
                        if (videoItem.getCollect_count().equals("0")) {
                            tv_collectCount.setText("喜欢");
                        } else {
                            tv_collectCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getCollect_count())));
                        }

                        //评论-加载数量
                        if (videoItem.getComment_count().equals("0")) {
                            tv_commentCount.setText("评论");
                        } else {
                            tv_commentCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getComment_count())));
                        }
                        //加载分享数量
                        if (videoItem.getShare_count().equals("0")) {
                            tv_shareCount.setText("分享");
                        } else {
                            tv_shareCount.setText(UIUtils.formatterNum(Integer.parseInt(videoItem.getShare_count())));
                        }

                        //喜欢点击
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
                                String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
                                if (!token.equals("")) {
                                    EventItem eventItem = new EventItem("recommendvideolist_collect");
                                    eventItem.setPos(position);
                                    eventItem.setId(videoItem.getRelate_id());
                                    EventBus.getDefault().post(eventItem);
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("isNotLogin", true);  //判断是否已登录;
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    // Any other Integer payload changes nothing except the cover image, which was
                    // reloaded before the payload check.
                    default:
                        break;
                }
            }
        }
    }

    //跳转商户详情页
    private void toShopInfo(VideoItem videoItem) {
        // Opens the shop page only when UIUtils reports a network connection; without one it shows
        // a toast and stays on the list.
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(context, ShopInfoActivity.class);
            // The store id is sent as "sid". "ishome" is false and "serial" is empty for entries
            // opened from this list.
            intent.putExtra("sid", videoItem.getStore_id());
            intent.putExtra("ishome", false);
            intent.putExtra("serial", "");
            context.startActivity(intent);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //分享视频
    private void shareVideo(VideoItem videoItem) {
        // Packs the video's relate id, cover and description for the title request. The model
        // returns them in onShareVideoTitleSuccess along with the title, and that callback builds
        // the share menu.
        Map<String, String> param = new HashMap<>();
        param.put("relateID", videoItem.getRelate_id());
        param.put("videoCover", videoItem.getCover());
        param.put("videoDesc", videoItem.getDesc());
        // The position is always sent as "0", whatever row this holder is bound to.
        param.put("pos", "0");
        // The menu does not open here. It opens only when the model calls onShareVideoTitleSuccess
        // on this holder, so if no title comes back, no menu is shown.
        shareVideoTitleModel.getShareVideoTitle(param, this);
    }

    /**
     * Set as the callback of every ShareAction started from the share menu below.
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

    //分享弹出框菜单
    private void showShareDialog(final String relateID, final String videoCover, final String videoDesc, final String videoTitle) {
        //设置菜单布局
        View menuView = LayoutInflater.from(context).inflate(R.layout.share_video_menu, null);
        LinearLayout ll_weixin = (LinearLayout) menuView.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixincircle = (LinearLayout) menuView.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = (LinearLayout) menuView.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = (TextView) menuView.findViewById(R.id.sharevideo_tv_outside);

        // A focusable popup that covers the whole screen, with MATCH_PARENT in both directions.
        // Closing is handled by the layout's own tv_outside area and by the platform buttons.
        final PopupWindow popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Returning false passes every touch through to the popup's own views without consuming
        // it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The transparent background lets the dimmed Activity show through the full-screen popup.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        popupWindow.showAtLocation(menuView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The animation style is set after showAtLocation, and update pushes the changed settings
        // to the popup that is already showing.
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        //设置背景色
        darkenBackground(0.7f);
        // The window is dimmed to 0.7 alpha when the menu opens. This listener restores alpha 1 on
        // any dismiss path: the outside area, a platform button, or back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        popupWindow.update();
        // Tapping the outside area only closes the menu; no share happens and no count event is
        // posted.
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first, which restores the background alpha before the
                // share screen takes over.
                popupWindow.dismiss();
                // The share count event is posted before the share is attempted, so a cancelled or
                // failed share is still counted.
                addShareVideoCount(relateID);
                UMImage thumb = new UMImage(context, videoCover);
                // The share link carries the relate id as a query value, appended as is. The
                // thumbnail is built from the cover URL, and the title and description come from
                // the model callback.
                String shareUrl = "https://share.example/home/home/vid?relateID=" + relateID;
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(videoTitle);
                web.setThumb(thumb);
                web.setDescription(videoDesc);
                // ShareAction needs an Activity, so context is cast here. This share targets
                // SHARE_MEDIA.WEIXIN.
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        // Same flow as the first button: dismiss, post the count event, build the same link, and
        // share to SHARE_MEDIA.WEIXIN_CIRCLE.
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relateID);
                UMImage thumb = new UMImage(context, videoCover);
                String shareUrl = "https://share.example/home/home/vid?relateID=" + relateID;
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(videoTitle);
                web.setThumb(thumb);
                web.setDescription(videoDesc);
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .share();
            }
        });

        // Same flow again, sharing to SHARE_MEDIA.QQ.
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                addShareVideoCount(relateID);
                UMImage thumb = new UMImage(context, videoCover);
                String shareUrl = "https://share.example/home/home/vid?relateID=" + relateID;
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(videoTitle);
                web.setThumb(thumb);
                web.setDescription(videoDesc);
                new ShareAction((Activity) context).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share();
            }
        });
    }

    /**
     * Posts a share-count event tagged "recommendvideolist_share" with only the relate id. Unlike
     * the like event, it carries no list position.
     */
    private void addShareVideoCount(String relateID) {
        EventItem eventItem = new EventItem("recommendvideolist_share");
        eventItem.setId(relateID);
        EventBus.getDefault().post(eventItem);
    }

    //设置背景色
    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the host Activity's whole window and adds FLAG_DIM_BEHIND. Callers
        // pass 0.7 to dim and 1 to restore, and the value is boxed as a Float.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgcolor;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    //显示视频描述弹出框
    private void showDescInfoDialog(VideoItem videoItem) {
        //设置菜单布局
        View menuView = LayoutInflater.from(context).inflate(R.layout.fragment_video_item_desc_menu, null);
        // Builds the full-description popup opened from rows whose description is over 15
        // characters. It uses the same full-screen, dim-and-restore pattern as the share menu.
        TextView tv_outside = (TextView) menuView.findViewById(R.id.videoitem_menu_tv_outside);
        TextView tv_uploadName = (TextView) menuView.findViewById(R.id.videoitem_menu_tv_uploadname);
        TextView tv_menuDesc = (TextView) menuView.findViewById(R.id.videoitem_menu_tv_desc);
        ImageView iv_close = (ImageView) menuView.findViewById(R.id.videoitem_menu_iv_close);

        // The uploader name is shown plainly here, without the "@" prefix used in the row.
        tv_uploadName.setText(videoItem.getUpload_name());
        tv_menuDesc.setText(videoItem.getDesc());

        // The same popup setup as the share menu: focusable, full-screen, touches passed through,
        // transparent background, and animation applied with update after showing.
        final PopupWindow popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        popupWindow.showAtLocation(menuView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        //设置背景色
        darkenBackground(0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        popupWindow.update();
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Both the close icon and the outside area dismiss the popup, which fires the dismiss
        // listener and restores the window alpha.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //评论弹出框
    private void showCommentDialog(VideoItem videoItem) {
        // Despite its name, this method opens no dialog. With a stored token it posts a comment
        // event for the relate id; with an empty token it opens LoginActivity with isNotLogin.
        SharedPreferences preferences = context.getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(ConstantUtil.SPS_TOKEN, "");
        if (!token.equals("")) {
            // The tag is spelled "recommentvideolist_comment", unlike the other two tags, and a
            // subscriber must match this exact string.
            EventItem eventItem = new EventItem("recommentvideolist_comment");
            eventItem.setId(videoItem.getRelate_id());
            // The current comment count string rides on the event's hint field.
            eventItem.setHint(videoItem.getComment_count());
            EventBus.getDefault().post(eventItem);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isNotLogin", true);  //判断是否已登录;
            context.startActivity(intent);
        }
    }

    /**
     * 全屏，将对应的VideoPlayer传入
     */
    private void resolveFullBtn(StandardGSYVideoPlayer standardGSYVideoPlayer) {
        // Opens this player in window fullscreen using the holder's context. The two true flags
        // are the library's action-bar and status-bar options.
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    //获取分享标题回调
    @Override
    public void onShareVideoTitleSuccess(String relateID, String videoCover, String videoDesc, String videoTitle, int pos) {
        // Runs when the title lookup from shareVideo succeeds and opens the share menu with the
        // returned values. The pos argument is not passed on.
        showShareDialog(relateID, videoCover, videoDesc, videoTitle);
    }
}
