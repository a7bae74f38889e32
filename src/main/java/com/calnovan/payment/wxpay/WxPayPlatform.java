package com.calnovan.payment.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * Sends WeChat pay requests built from a React Native map and relays results to one callback.
 */
public class WxPayPlatform {
    private Context mContext;

    private IWXAPI mWxApi;
    private WBWxPayCallback mWBWxPayCallback;

    /**
     * Constructor method
     * @param context                  Activity Context.
     * @param callback                 Pay result Callback
     */
    public WxPayPlatform(Context context, WBWxPayCallback callback) {
        mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(context, null);
        // Registers with an empty app ID, so the appid in each request is what identifies the app.
        mWxApi.registerApp("");

        this.mWBWxPayCallback = callback;
    }

    /**
     * Pass the result of WeChat pay on to the callback
     * @param resp  The response data with the pay result
     */
    public void payCallback(PayResp resp) {
        // A null callback is allowed; results are then dropped.
        if (mWBWxPayCallback != null) {
            mWBWxPayCallback.payResult(resp);
        }
    }

    /**
     * Shows a toast when WeChat is too old, and only logs when the map is null.
     */
    public void wxPay(ReadableMap payInfo) {
        // Minimum WeChat API level that supports payment
        boolean isPaySupported = mWxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            Toast.makeText(mContext, "当前微信版本不支持支付功能，请升级到最新版本。", Toast.LENGTH_SHORT).show();
        } else {
            PayReq req = genPayReq(payInfo);
            if (req != null) {
                mWxApi.sendReq(req);
            } else {
                Timber.d("wxPay >>> PayReq is null.");
            }
        }
    }

    /**
     * Generate pay request parameters
     * @return  Pay request parameters
     */
    private PayReq genPayReq(ReadableMap payInfo) {
        // Returns null only for a null map; missing keys become empty strings rather than failing.
        PayReq req = null;
        if (payInfo != null) {
            req = new PayReq();
            req.appId = payInfo.hasKey("appid") ? payInfo.getString("appid") : "";
            req.partnerId = payInfo.hasKey("partnerid") ? payInfo.getString("partnerid") : "";
            req.prepayId = payInfo.hasKey("prepayid") ? payInfo.getString("prepayid") : "";
            req.nonceStr = payInfo.hasKey("noncestr") ? payInfo.getString("noncestr") : "";
            req.timeStamp = payInfo.hasKey("timestamp") ? payInfo.getString("timestamp") : "";
            req.packageValue = payInfo.hasKey("package") ? payInfo.getString("package") : "";
            req.sign = payInfo.hasKey("sign") ? payInfo.getString("sign") : "";
        }
        return req;
    }

    /**
     * Wechat pay callback
     */
    public interface WBWxPayCallback {
        /**
         * Pay result
         * @param resp  The response data with the pay result
         */
        void payResult(PayResp resp);
    }
}
