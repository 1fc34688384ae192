/*
 * Wraps the map a payV2 call returns and keeps only its resultStatus entry, which is null when
 * that key is absent.
 */
package com.drarevio;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
