/*
 * Lives for one intent. onCreate builds the WeChat API for the app ID, and handleIntent dispatches
 * the launching intent to onReq or onResp. The activity then finishes without showing any layout.
 */
package com.calnovan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.calnovan.payment.wxpay.ConstantsWX;
import com.calnovan.react.bridge.RNPaymentModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * WeChat delivers its pay answer here (the SDK's "<package>.wxapi.WXPayEntryActivity" convention); the
 * PayResp goes to the payment module of the running React context and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantsWX.APP_ID);
        api.handleIntent(getIntent(), this);
        // finish only schedules the close, so it comes after handleIntent has dispatched the
        // answer.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Timber.i("onResp >>> type = %d, errCode = %d", resp.getType(), resp.errCode);
        RNPaymentModule module = RNPaymentModule.getInstance();
        // Only pay answers are forwarded, and only while the payment module has an instance; any
        // other answer is just logged. The type check makes the PayResp cast valid.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && module != null) {
            module.onWxPayResp((PayResp) resp);
        }
    }
}
