/*
 * Keeps the Application instance in a static field, along with the activities registered through
 * addActivity; exit finishes each activity that is still open and then empties the set. onCreate
 * also sets up FileDownloader so that download URLs pass through OkhttpUtil.route, the same host
 * rewrite used for API calls.
 */
package com.talvotia.mtx.utils;

import android.app.Activity;
import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 应用：保存打开的界面，退出时逐个关闭
 */
public class UILApplication extends Application {

    private static UILApplication instance;
    // Held weakly, so a screen closed before exit() can be freed.
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static UILApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // downloads follow the same server setting as OkhttpUtil
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadHelper.ConnectionCreator() {
            @Override
            public FileDownloadConnection create(String url) throws IOException {
                // Each download URL is rewritten by route and then opened as a plain URL
                // connection.
                return new FileDownloadUrlConnection(OkhttpUtil.route(okhttp3.HttpUrl.get(url)).toString());
            }
        }).commit();
    }

    public void addActivity(Activity activity) {
        // Being a set, adding the same activity twice keeps one entry.
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            // Activities already finishing are left alone, so finish is not called on them a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
