/*
 * Loads a web invitation page in a bridge-enabled WebView and turns its share requests into a
 * native share sheet. onCreate reads the stored token, user name and user id, then initView asks
 * the share-mark model for a link suffix and loads the page with those three values as query
 * parameters. When the page calls the "submitFromWeb" handler, the parsed title, description, link
 * and image go to showShareDialog, which appends shareMark to the link if the model's callback has
 * already stored it. Pulling to refresh reloads the page.
 */
package com.talvotia.mtx.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvotia.mtx.R;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InviteActivity extends BaseActivity implements View.OnClickListener, ShareMarkInfoListener {

    private ImageView iv_back;
    private BridgeWebView wv_h5;
    private RefreshLayout refreshLayout;
    /**
     * Set to true by the refresh listener and cleared in initRefreshData, so finishRefresh runs
     * once for each pull.
     */
    private boolean isRefresh=false;//是否刷新

    private ShareMarkInfoModel shareMarkInfoModel;
    /**
     * Stays null until onShareMarkInfoSuccess stores it. A share handled before then uses the
     * page's link with no suffix.
     */
    private String shareMark;
    private String userToken;
    private String userName;
    private String  uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent),0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        shareMarkInfoModel=new ShareMarkInfoModelImpl();

        // Keys that are missing default to "", so the request map and the page URL carry empty
        // values rather than null.
        SharedPreferences sharedPreferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = sharedPreferences.getString(ConstantUtil.SPS_TOKEN, "");
        userName = sharedPreferences.getString(ConstantUtil.SPS_UERNAME, "");
        uid = sharedPreferences.getString(ConstantUtil.SPS_UERID, "");

        // Must run after the three preference fields are read, because initView sends userToken
        // and builds the page URL from all three.
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.invite_iv_back);
        refreshLayout = (RefreshLayout) findViewById(R.id.invite_srl_lists);
        wv_h5=(BridgeWebView)findViewById(R.id.invite_wv_view);

        // Starts the share-mark request before the WebView is set up. Its result comes back only
        // through onShareMarkInfoSuccess.
        initData();

        WebSettings settings=wv_h5.getSettings();
        //取消保存用户名密码提示
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        // The JS bridge and the handler registered below depend on JavaScript being enabled.
        settings.setJavaScriptEnabled(true);
        //noinspection deprecation
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setSavePassword(true);
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 不显示缩放控件

        //根据webview版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        //设置将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // Handles bridge messages from the page that do not name a registered handler.
        wv_h5.setDefaultHandler(new DefaultHandler());
        wv_h5.setWebChromeClient(new WebChromeClient());

        wv_h5.requestFocusFromTouch();
        wv_h5.setDrawingCacheEnabled(true);
        wv_h5.setVerticalScrollBarEnabled(false);
        wv_h5.setHorizontalScrollBarEnabled(false);
        wv_h5.setVerticalScrollbarOverlay(false);
        wv_h5.setHorizontalScrollbarOverlay(false);

        // Uri.encode escapes each value, so an & or = inside a name or token cannot split the
        // query string.
        wv_h5.loadUrl("https://h5.example/home/distribution/invitationv2?username="+Uri.encode(userName)+"&token="+Uri.encode(userToken)+"&uid="+Uri.encode(uid));

        //接收网页发起的分享请求
        wv_h5.registerHandler("submitFromWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("eeee","指定Handler接收来自web的数据："+data);
                try {
                    // Expects data shaped like {"param":{"title":..,"desc":..,"url":..,"img":..}}.
                    // If parsing fails or "param" is absent, the exception is caught and no dialog
                    // opens. The callback function is never answered.
                    JSONObject object = JSON.parseObject(data).getJSONObject("param");
                    String title = object.getString("title");
                    String desc = object.getString("desc");
                    String url = object.getString("url");
                    String img = object.getString("img");
                    // This is plain concatenation. For example, a link ending in "?code=" with a
                    // mark of "abc" becomes "?code=abc", so any separator must already be in the
                    // link or in the mark.
                    if (StringUtils.isNotBlank(shareMark)) {
                        showShareDialog(title, desc, img, url+shareMark);
                    }else {
                        showShareDialog(title, desc, img, url);
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh=true;
                // Reloads the current page, including any navigation inside it. The share mark is
                // not requested again.
                initRefreshData();
            }
        });
        // A near-zero footer height means only the pull-down header is visible.
        refreshLayout.setFooterHeight(0.1f);

        iv_back.setOnClickListener(this);

    }


    /**
     * Only the token is sent. When offline the user gets a toast, shareMark stays null, and
     * nothing retries the request later.
     */
    private void initData() {

        if(UIUtils.isNetworkAvailable()){
            Map<String,String> map=new HashMap<>();
            map.put("userToken",userToken);
            shareMarkInfoModel.getShareMarkInfo(map,this);
        }else{
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }


    /**
     *刷新数据
     */
    private void initRefreshData() {

        // The spinner is closed before reload is called, so it does not wait for the page to
        // finish loading.
        if(isRefresh){
            isRefresh=false;
            refreshLayout.finishRefresh();
        }

        wv_h5.reload();
    }


    /**
     * Builds a new full-screen popup on every share request. All three platform buttons share the
     * same title, description, image and link, and differ only in the SHARE_MEDIA target.
     */
    private void showShareDialog(final String title, final String desc, final String imageUrl, final String url) {
        /**初始化popupwindow 弹出框布局*/
        View view = LayoutInflater.from(this).inflate(R.layout.share_video_menu, null);
        LinearLayout ll_weixin = (LinearLayout) view.findViewById(R.id.sharevideo_ll_weixin);
        LinearLayout ll_weixincircle = (LinearLayout) view.findViewById(R.id.sharevideo_ll_weixincircle);
        LinearLayout ll_qq = (LinearLayout) view.findViewById(R.id.sharevideo_ll_qq);
        TextView tv_outside = (TextView) view.findViewById(R.id.sharevideo_tv_outside);


        // The last argument makes the popup focusable, so the back key dismisses it and runs the
        // dismiss listener.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's own views instead of being
                // consumed here.
                return false;
            }
        });
        Drawable dw = getResources().getDrawable(R.color.color_transparent);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //弹出的动画效果
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();

        // 设置背景颜色变暗
        darkenBackground(0.7f);
        //pop消失,背景变亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity on every dismissal path: the outside text, any of
                // the three share buttons, or the back key.
                darkenBackground(1f);
            }
        });

        //更新状态
        popupWindow.update();

        //设置各个控件点击响应
        //点击外部关闭弹窗
        tv_outside.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //微信分享
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is dismissed first, so the window is back to full brightness before
                // the share flow opens.
                popupWindow.dismiss();

                //友盟分享
                UMImage image = new UMImage(InviteActivity.this, imageUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(desc);//描述
                new ShareAction(InviteActivity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
            }
        });

        //微信朋友圈分享
        ll_weixincircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();

                //友盟分享
                UMImage image = new UMImage(InviteActivity.this, imageUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(desc);//描述
                new ShareAction(InviteActivity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).share();
            }
        });

        //qq
        ll_qq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();

                //友盟分享
                UMImage image = new UMImage(InviteActivity.this, imageUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(desc);//描述
                new ShareAction(InviteActivity.this).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
            }
        });

    }

    //友盟分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        // All four callbacks are empty, so start, success, error and cancel of a share give the
        // user no feedback.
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
     * Sets the whole window's alpha. 0.7f leaves the activity at 70% opacity behind the popup, and
     * 1f restores it. FLAG_DIM_BEHIND is added on every call.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        switch (v.getId()) {
            case R.id.invite_iv_back:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onShareMarkInfoSuccess(String msg) {
        // Overwrites any earlier value, and is later appended as-is to every shared link.
        shareMark=msg;
    }
}
