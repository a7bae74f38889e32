package com.calnovan.payment.wxpay;

/**
 * Values here are not read by WxPayPlatform, which registers with an empty app ID.
 */
public class ConstantsWX {
    /**
     * Merchant ID
     */
    public static final String MCH_ID = "****";
    /**
     * App ID
     */
    public static final String APP_ID = "";
    /**
     * API Key
     */
    public static final String API_KEY = "*****";
}
