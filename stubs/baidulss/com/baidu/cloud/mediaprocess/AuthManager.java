/*
 * Stand-in for the Baidu LSS recording SDK (not served by any registry here): keeps the access key; nothing is
 * checked.
 */
package com.baidu.cloud.mediaprocess;

public class AuthManager {

    private static String ak;

    public static void setAK(String accessKey) {
        ak = accessKey;
    }
}
