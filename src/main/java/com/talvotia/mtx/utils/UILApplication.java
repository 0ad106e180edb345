package com.talvotia.mtx.utils;

import android.app.Activity;
import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存打开的界面，退出时逐个关闭
 */
public class UILApplication extends Application {

    private static UILApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static UILApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
