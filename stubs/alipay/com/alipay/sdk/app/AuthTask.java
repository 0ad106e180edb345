/*
 * Stand-in for the Alipay SDK (not served by any registry here): authV2 answers as the user's own
 * authorisation: resultStatus "9000" and a result "success=true&result_code=200&auth_code=...&user_id=..."
 * with a new auth code each time and a user id kept per install in SharedPreferences.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AuthTask {

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code="
                + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + userId());
        result.put("memo", "");
        return result;
    }

    private synchronized String userId() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("alipay_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = String.format("2088%012d", (long) (new Random().nextDouble() * 1e12));
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
