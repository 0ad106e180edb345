/*
 * Stand-in for the Baidu map SDK (not served by any registry here): the SDK start-up call; there is
 * nothing to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
