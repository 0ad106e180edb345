/*
 * Stand-in for the Umeng share/login SDK (not served by any registry here): every platform counts
 * as installed; a sign-in (doOauthVerify or getPlatformInfo) hands back a local test identity
 * ({@link #TEST_OPENID}, {@link #TEST_ACCESS_TOKEN}, ...) to the listener's onComplete on the main
 * thread. The two calls made together with one listener make one sign-in, so it is delivered once.
 * deleteOauth reports onComplete with an empty map.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final String TEST_OPENID = "local-test-openid";
    public static final String TEST_ACCESS_TOKEN = "local-test-access-token";
    public static final String TEST_UID = "local-test-uid";
    public static final String TEST_NAME = "测试用户";

    private static final UMShareAPI instance = new UMShareAPI();
    private final Handler main = new Handler(Looper.getMainLooper());
    private UMAuthListener pending; // a sign-in asked for and not delivered yet

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, listener);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 1, new HashMap<String, String>());
            }
        });
    }

    /** Platform screens answer through here in the real SDK; this stand-in opens none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn(final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null || listener == pending) {
            return;
        }
        pending = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                pending = null;
                Map<String, String> data = new HashMap<>();
                data.put("openid", TEST_OPENID);
                data.put("uid", TEST_UID);
                data.put("access_token", TEST_ACCESS_TOKEN);
                data.put("name", TEST_NAME);
                data.put("iconurl", "");
                listener.onStart(platform);
                listener.onComplete(platform, 0, data);
            }
        });
    }
}
