package com.calnovan.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import java.util.Map;

import timber.log.Timber;

/**
 * Runs Alipay pay and auth requests off the main thread and hands their results to one callback on
 * the main thread.
 */
public class WBAliPayPlatform {
    /**
     * The activity stays referenced by this object and by every request thread until that thread
     * ends.
     */
    private Activity mActivity;
    private WBAliPayCallback mWBAliPayCallback;
    /**
     * This handler is bound to the main looper whatever thread builds the object, so callbacks
     * always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructor method
     * @param activity                 Activity the Alipay SDK runs in.
     * @param callback                 Pay and auth result Callback
     */
    public WBAliPayPlatform(Activity activity, WBAliPayCallback callback) {
        mActivity = activity;
        this.mWBAliPayCallback = callback;
    }

    /**
     * Pays the signed order string; the result carries the given order ID.
     */
    public void aliPay(final String orderInfo, final String orderId) {
        // payV2 blocks until the user leaves Alipay, so it must not run on the main thread. Every
        // call starts its own thread, and overlapping calls deliver their results in the order
        // they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                Timber.d("aliPay >>> %s", result);
                final PayResult payResult = new PayResult(result, orderId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWBAliPayCallback.payResult(payResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks Alipay to authorize with the signed auth info string.
     */
    public void authV2(final String authInfo) {
        // authV2 blocks like payV2, so it runs on its own thread, and its result is posted back to
        // the main thread the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(mActivity).authV2(authInfo, true);
                Timber.d("authV2 >>> %s", result);
                final AuthResult authResult = new AuthResult(result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWBAliPayCallback.authResult(authResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Alipay pay and auth callback
     */
    public interface WBAliPayCallback {
        void payResult(PayResult result);

        void authResult(AuthResult result);

        void h5PayResult(H5PayResultModel result);
    }
}
