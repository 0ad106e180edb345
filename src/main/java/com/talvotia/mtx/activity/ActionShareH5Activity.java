/*
 * Hosts an activity's H5 page in a BridgeWebView and lets that page start a share to WeChat,
 * WeChat Moments or QQ through the Umeng share SDK. On start it asks ShareMarkInfoModel for the
 * user's share mark, which arrives later in onShareMarkInfoSuccess and is kept in shareMark. When
 * the page calls the "submitFromWeb" bridge handler with a title, description, link and image, the
 * share mark is appended to the link if it has arrived, and a popup lets the user pick a platform.
 * The popup dims the activity window while it is open and restores it on dismiss.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.ActionItem;
import com.talvotia.mtx.listener.ShareMarkInfoListener;
import com.talvotia.mtx.model.ShareMarkInfoModel;
import com.talvotia.mtx.model.impl.ShareMarkInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ActionShareH5Activity extends BaseActivity implements View.OnClickListener, ShareMarkInfoListener {

    private ImageView iv_back;
    /**
     * BridgeWebView lets the page call named native handlers, and it is the only source of share
     * requests on this screen.
     */
    private BridgeWebView webView;

    private String userToken;
    /**
     * Null until onShareMarkInfoSuccess runs; a share started before then uses the page's link
     * unchanged.
     */
    private String shareMark;

    private LinearLayout ll_loading;
    /**
     * Read from the Intent extra "actionItem". initView and the share thumbnails call its getters
     * without a null check, so the launcher must supply it.
     */
    private ActionItem actionItem;
    private ShareMarkInfoModel shareMarkInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because WebView.enableSlowWholeDocumentDraw takes effect
        // only if it is called before any WebView is created, and inflating this layout creates
        // one.
        checkSdkVersion();
        setContentView(R.layout.activity_action_share_h5);
        // 沉浸式状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent), 0);
        // 设置黑色字体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences sps = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE);
        // The empty string when no token is saved; it is still sent with the share-mark request.
        userToken = sps.getString(ConstantUtil.SPS_TOKEN, "");
        shareMarkInfoModel = new ShareMarkInfoModelImpl();
        actionItem = getIntent().getParcelableExtra("actionItem");
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.actionshareh5_iv_back);
        ll_loading = findViewById(R.id.actionshareh5_ll_loading);
        webView = findViewById(R.id.actionshareh5_wv_web);

        // The share-mark request starts before the page loads, so the mark usually arrives before
        // the user can share, though nothing enforces that order.
        initData();

        WebSettings setting = webView.getSettings();
        /* 设置为false不会询问App是否保存密码 防止泄漏 */
        setting.setSavePassword(false);
        /* 设置为false不会保存表填数据 */
        setting.setSaveFormData(false);
        /* 设置支持使用Javascript*/
        setting.setJavaScriptEnabled(true);
        /* 设置为false禁用页面缩放 防止用户捣乱 */
        setting.setSupportZoom(false);
        //设置Cache模式。
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);
        //设置可以访问文件
        setting.setAllowFileAccess(true);
        setting.setSavePassword(true);
        setting.setSupportZoom(false);
        //禁用内置缩放控件
        setting.setBuiltInZoomControls(false);
        //允许媒体无需用户手势自动播放
        if (Build.VERSION.SDK_INT >= 17) {
            // Lets media play without a tap; the call is guarded because the method exists only
            // from API 17.
            setting.setMediaPlaybackRequiresUserGesture(false);
        }
        //设置自适应屏幕。
        setting.setUseWideViewPort(true);

        // A null or blank link falls back to the fixed site address.
        if (StringUtils.isNotBlank(actionItem.getLink())) {
            webView.loadUrl(actionItem.getLink());
        } else {
            webView.loadUrl("https://wap.example/");
        }
        // DefaultHandler answers bridge messages sent without a handler name; named calls go to
        // the handler registered below.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient());

        //接收H5页面传过来的参数
        webView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Logs the raw payload at error level under the tag "eeee".
                Log.e("eeee", "指定Handler接收来自web的数据：" + data);
                // Expects JSON shaped like {"param":{"title":"T","desc":"D","url":"U","img":"I"}}.
                // A missing "param" object or malformed text throws, the exception is caught
                // below, and no popup appears. The CallBackFunction is never invoked, so the page
                // gets no reply.
                try {
                    //获取h5传过来的参数
                    JSONObject param = JSON.parseObject(data);
                    param = param.getJSONObject("param");
                    String title = param.getString("title");
                    String desc = param.getString("desc");
                    String url = param.getString("url");
                    String image = param.getString("img");
                    // The mark is joined to the link with no separator: link "U" and mark "M" give
                    // "UM", so any delimiter has to come from the mark text itself.
                    if (StringUtils.isNotBlank(shareMark)) {
                        showShareDialog(title, desc, image, url + shareMark);
                    } else {
                        showShareDialog(title, desc, image, url);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure is only printed; the page is not told about it.
                    e.printStackTrace();
                }
            }
        });

        iv_back.setOnClickListener(this);
    }

    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            // The answer arrives in onShareMarkInfoSuccess. When offline, no request is made and
            // shareMark stays null for the life of this screen.
            shareMarkInfoModel.getShareMarkInfo(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    private void checkSdkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, this makes the WebView draw the whole document rather than only
            // its visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    // 友盟分享监听
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @param platform 平台类型
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        /**
         * @param platform 平台类型
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * 分享活动
     */
    private void showShareDialog(final String title, final String desc, final String img, final String url) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        // Inflated without a parent; the PopupWindow below becomes its container.
        View view = inflater.inflate(R.layout.share_video_menu, null);
        LinearLayout ll_weixin = view.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixincircle = view.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = view.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = view.findViewById(R.id.sharevideo_tv_outside);

        // Full-screen and focusable, so while it is open the popup receives the touches and the
        // back key.
        final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        window.setTouchable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands every touch on to the popup's normal handling instead of
                // consuming it.
                return false;
            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
        window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        window.setAnimationStyle(R.style.pop_anim_style);
        window.update();
        // Dims the activity window to 70% opacity while the popup is shown. The dismiss listener
        // sets it back to 1.0, so every way of closing the popup undoes the dim.
        darkenBackground(0.7f);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        window.update();

        // Closes the popup without sharing anything.
        tv_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each platform button dismisses the popup and then shares the same web link; the
                // three handlers differ only in the SHARE_MEDIA platform. The thumbnail is the
                // page's image, or the ActionItem's getUrl value when the page sent none.
                window.dismiss();
                UMImage thumb = new UMImage(ActionShareH5Activity.this, StringUtils.isNotBlank(img) ? img : actionItem.getUrl());
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(desc);//描述
                // Results go to umShareListener, whose callbacks all have empty bodies, so
                // success, failure and cancel leave this screen unchanged.
                new ShareAction(ActionShareH5Activity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                UMImage thumb = new UMImage(ActionShareH5Activity.this, StringUtils.isNotBlank(img) ? img : actionItem.getUrl());
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(desc);//描述
                // WeChat Moments target; otherwise identical to the WeChat button.
                new ShareAction(ActionShareH5Activity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                UMImage thumb = new UMImage(ActionShareH5Activity.this, StringUtils.isNotBlank(img) ? img : actionItem.getUrl());
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(desc);//描述
                // QQ target; it sends the same link, title, thumbnail and description as the other
                // buttons.
                new ShareAction(ActionShareH5Activity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share();
            }
        });
    }

    /**
     * 设置背景透明度
     */
    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window, so 0.7f makes it 70% opaque. The Float
        // argument is unboxed on assignment, so passing null would throw.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionshareh5_iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Stores the mark for later shares; a popup that is already open keeps the link it was built
     * with.
     */
    @Override
    public void onShareMarkInfoSuccess(String content) {
        shareMark = content;
    }
}
