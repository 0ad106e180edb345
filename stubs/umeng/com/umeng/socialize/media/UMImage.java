/* Stand-in for the Umeng share/login SDK (not served by any registry here): an image by URL or drawable id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
    }

    public String getUrl() {
        return url;
    }
}
