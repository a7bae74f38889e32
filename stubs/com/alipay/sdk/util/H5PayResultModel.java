// Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel (the Alipay SDK is a billing service
// not served here): the answer of an H5 payment, of which the app reads only these two fields.
package com.alipay.sdk.util;

public class H5PayResultModel {

    private String returnUrl;
    private String resultCode;

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }
}
