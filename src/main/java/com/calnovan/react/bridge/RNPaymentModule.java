package com.calnovan.react.bridge;

import com.alipay.sdk.util.H5PayResultModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.calnovan.payment.alipay.AuthResult;
import com.calnovan.payment.alipay.PayResult;
import com.calnovan.payment.alipay.WBAliPayPlatform;
import com.calnovan.payment.wxpay.WxPayPlatform;
import com.tencent.mm.opensdk.modelpay.PayResp;

import timber.log.Timber;

/**
 * Bridges Alipay payment, Alipay authorization and WeChat Pay to React Native. Each call stores
 * its promise in the single mPromise field, creates the matching platform object on first use and
 * starts the SDK call. The platform's callback then builds a result map and resolves whichever
 * promise is stored at that moment. WeChat responses come in from outside through getInstance()
 * and onWxPayResp, which forward them to the WeChat platform so that its callback does the
 * resolving. Because the promise field is shared, a newer call replaces an earlier one that is
 * still pending.
 */
public class RNPaymentModule extends ReactContextBaseJavaModule {

    /**
     * Both platforms are created lazily and then kept for the module's lifetime, built with the
     * activity that was current at creation.
     */
    private WBAliPayPlatform mWBAliPayPlatform = null;
    private WxPayPlatform    mWxPayPlatform    = null;

    private Promise mPromise = null;

    /** The module of the latest React context; WXPayEntryActivity hands it the WeChat response. */
    private static RNPaymentModule sInstance;

    public RNPaymentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // getInstance returns null until a module has been constructed, and each new module
        // replaces the earlier reference.
        sInstance = this;
    }

    public static RNPaymentModule getInstance() {
        return sInstance;
    }

    @ReactMethod
    public void aliPay(ReadableMap map, Promise promise) {
        Timber.i("aliPay >>>> ");
        // A null map resolves at once with null and leaves mPromise unchanged.
        if (map == null) {
            promise.resolve(null);
            return;
        }

        mPromise = promise;
        createAliPayPlatform();
        // Both values are read with getString, so the JS side passes sign and orderId as strings.
        mWBAliPayPlatform.aliPay(map.getString("sign"),map.getString("orderId"));
    }

    @ReactMethod
    public void aliAuth(ReadableMap map, Promise promise) {
        if (map == null) {
            promise.resolve(null);
            return;
        }

        mPromise = promise;
        createAliPayPlatform();
        mWBAliPayPlatform.authV2(map.getString("sign"));
    }

    @ReactMethod
    public void wxPay(ReadableMap map, Promise promise) {
        Timber.i( "wxPay >>>> ");
        mPromise = promise;
        createWxPayPlatform();
        // The whole map is handed to WxPayPlatform, which reads the order fields from it itself.
        mWxPayPlatform.wxPay(map);
    }

    /**
     * If wxPay has never run, no platform exists yet and the response is dropped without touching
     * any promise.
     */
    public void onWxPayResp(PayResp resp) {
        if(null != mWxPayPlatform) {
            mWxPayPlatform.payCallback(resp);
        }
    }

    /**
     * mPromise is null when no payment call has started, and in that case the result is dropped.
     */
    private void promiseResult(WritableMap resultMap){
        if (mPromise != null) {
            mPromise.resolve(resultMap);
        }
    }

    private void createAliPayPlatform(){
        if (null == mWBAliPayPlatform) {
            mWBAliPayPlatform = new WBAliPayPlatform(getCurrentActivity(), new WBAliPayPlatform.WBAliPayCallback() {

                // Each of the three callbacks builds a map with different keys, so JS tells them
                // apart by what is present: orderId for payment, authCode for authorization,
                // returnUrl for the H5 result.
                @Override
                public void payResult(PayResult result) {
                    WritableMap resultMap = Arguments.createMap();
                    resultMap.putString("resultStatus", result.getResultStatus());
                    resultMap.putString("result", result.getResult());
                    resultMap.putString("memo", result.getMemo());
                    resultMap.putString("orderId", result.getOrderId());
                    promiseResult(resultMap);
                }

                @Override
                public void authResult(AuthResult result) {
                    WritableMap resultMap = Arguments.createMap();
                    resultMap.putString("resultStatus", result.getResultStatus());
                    resultMap.putString("result", result.getResult());
                    resultMap.putString("memo", result.getMemo());
                    resultMap.putString("resultCode", result.getResultCode());
                    resultMap.putString("authCode", result.getAuthCode());
                    resultMap.putString("alipayOpenId", result.getAlipayOpenId());

                    promiseResult(resultMap);
                }

                @Override
                public void h5PayResult(H5PayResultModel result) {
                    WritableMap resultMap = Arguments.createMap();
                    resultMap.putString("returnUrl", result.getReturnUrl());
                    resultMap.putString("resultCode", result.getResultCode());

                    promiseResult(resultMap);
                }

            });
        }
    }

    private void createWxPayPlatform(){
        if (null == mWxPayPlatform) {
            mWxPayPlatform = new WxPayPlatform(getCurrentActivity(), new WxPayPlatform.WBWxPayCallback() {
                @Override
                public void payResult(PayResp result) {
                    // A null response resolves the promise with null instead of a map.
                    if (null != result) {
                        WritableMap resultMap = Arguments.createMap();
                        resultMap.putString("prepayId", result.prepayId);
                        resultMap.putString("returnKey", result.returnKey);
                        resultMap.putString("extData", result.extData);
                        // errCode is the only number in the map; the other entries are strings
                        // copied straight from PayResp's fields.
                        resultMap.putInt("errCode", result.errCode);
                        resultMap.putString("errStr", result.errStr);
                        resultMap.putString("transaction", result.transaction);
                        resultMap.putString("openId", result.openId);

                        promiseResult(resultMap);
                    }else {
                        promiseResult(null);
                    }

                }
            });
        }
    }

    @Override
    public String getName() {
        // The name JS uses to look this module up among the native modules.
        return "RNPaymentModule";
    }

}
