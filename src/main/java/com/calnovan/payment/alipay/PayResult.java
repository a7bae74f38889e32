package com.calnovan.payment.alipay;

import java.util.Map;

/**
 * The Alipay SDK's pay answer (resultStatus, result, memo) with the order ID it was paid for.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String orderId;

    /**
     * A null map leaves the three SDK fields null. The order ID is kept either way, so the
     * callback can still tell which order the answer belongs to.
     */
    public PayResult(Map<String, String> rawResult, String orderId) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
        this.orderId = orderId;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getOrderId() {
        return orderId;
    }
}
