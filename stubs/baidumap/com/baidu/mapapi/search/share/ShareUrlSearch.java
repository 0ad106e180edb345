/*
 * Stand-in for the Baidu map SDK (not served by any registry here): makes a share link for a place,
 * built from the input (point, name, snippet); it answers on the main thread.
 */
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetShareUrlResultListener listener;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        final ShareUrlResult result = new ShareUrlResult(Uri.parse("https://map.example/share/location").buildUpon()
                .appendQueryParameter("lat", String.valueOf(option.location.latitude))
                .appendQueryParameter("lon", String.valueOf(option.location.longitude))
                .appendQueryParameter("name", option.name)
                .appendQueryParameter("snippet", option.snippet)
                .build().toString());
        main.post(() -> {
            if (listener != null) {
                listener.onGetLocationShareUrlResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
