/*
 * Copies resultStatus, result and memo from the payment result map; a null map leaves all three
 * null, and only resultStatus is exposed.
 */
package com.talvotia.mtx.utils;

import java.util.Map;

/**
 * 支付宝支付结果：从 PayTask.payV2 返回的 Map 里读出 resultStatus、result、memo
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
