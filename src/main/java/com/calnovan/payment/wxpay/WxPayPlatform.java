package com.calnovan.payment.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;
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

    private IWXAPI mIwxapi;
    private WBWxPayCallback mWBWxPayCallback;

    /**
     * Constructor method
     * @param context                  Activity Context.
     * @param WBWxPayCallback          Pay result Callback
     */
    public WxPayPlatform(Context context, WBWxPayCallback WBWxPayCallback) {
        mContext = context;
        mIwxapi = WXAPIFactory.createWXAPI(context, null);
        // Registers with an empty app ID, so the appid in each request is what identifies the app.
        mIwxapi.registerApp("");

        this.mWBWxPayCallback = WBWxPayCallback;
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
    public void wxPay(ReadableMap pay_info) {
        // Minimum WeChat API level that supports payment
        boolean isPaySupported = mIwxapi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(mContext, "当前微信版本不支持支付功能，请升级到最新版本。", Toast.LENGTH_SHORT).show();
        } else {
            PayReq req = genPayReq(pay_info);
            if (req != null) {
                mIwxapi.sendReq(req);
            } else {
                Timber.d("wxPay >>> PayReq is null.");
            }
        }
    }

    /**
     * Generate pay request parameters
     * @return  Pay request parameters
     */
    private PayReq genPayReq(ReadableMap pay_info) {
        // Returns null only for a null map; missing keys become empty strings rather than failing.
        PayReq req = null;
        if (pay_info != null) {
            req = new PayReq();
            req.appId = pay_info.hasKey("appid") ? pay_info.getString("appid") : "";
            req.partnerId = pay_info.hasKey("partnerid") ? pay_info.getString("partnerid") : "";
            req.prepayId = pay_info.hasKey("prepayid") ? pay_info.getString("prepayid") : "";
            req.nonceStr = pay_info.hasKey("noncestr") ? pay_info.getString("noncestr") : "";
            req.timeStamp = pay_info.hasKey("timestamp") ? pay_info.getString("timestamp") : "";
            req.packageValue = pay_info.hasKey("package") ? pay_info.getString("package") : "";
            req.sign = pay_info.hasKey("sign") ? pay_info.getString("sign") : "";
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
