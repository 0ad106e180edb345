/*
 * Parses an Alipay auth result map once, in the constructor; getters return null for anything
 * absent. A null map leaves all four fields null, and an empty "result" leaves the three fields
 * taken from it null.
 */
package com.talvotia.mtx.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：从 AuthTask 返回的 Map 里读出 resultStatus，以及 result（k=v&k=v）里的
 * result_code、auth_code、user_id。removeBrackets 为 true 时去掉值两边的引号。
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String userId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Each &-separated pair splits at its first '=', so a value may itself contain '='; a pair
        // with no '=' is skipped.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // The length check stops a lone quote character from counting as both the opening and
            // closing quote.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored; if a key repeats, its last value wins.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}
