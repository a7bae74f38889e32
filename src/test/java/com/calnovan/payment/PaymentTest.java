/*
 * Robolectric tests for the React Native payment module. Each test boots a ReactInstanceManager
 * with AppReactPackage, takes RNPaymentModule from its context and calls a payment method with a
 * map built from key/value strings and a Result promise. Result.await idles the main looper until
 * the promise is resolved, so answers posted back to the main thread get delivered. The Alipay
 * tests queue canned answers with PayTask.answerNext and AuthTask.answerNext. The WeChat tests
 * register a fake WeChat package with the shadow PackageManager and feed the SDK's reply into
 * WXPayEntryActivity.
 */
package com.calnovan.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.calnovan.react.bridge.AppReactPackage;
import com.calnovan.react.bridge.RNPaymentModule;
import com.calnovan.wxapi.WXPayEntryActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what the module settles the JS promise with. */
    static class Result implements Promise {
        /**
         * Both fields are volatile because resolve may run off the test thread while await polls
         * them.
         */
        volatile boolean done;
        volatile Object value;

        @Override public void resolve(Object v) { value = v; done = true; }

        /**
         * Any reject fails the test with its message, so every path tested must resolve, an unpaid
         * one included.
         */
        @Override public void reject(String code, String message) { throw new AssertionError(message); }

        /**
         * Polls at most 500 times at 10 ms, about 5 seconds, then asserts done; the value is cast
         * to ReadableMap because the tests read the result as a map.
         */
        ReadableMap await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(true, done);
            return (ReadableMap) value;
        }
    }

    private RNPaymentModule startModule() {
        ReactInstanceManager manager = new ReactInstanceManager(app,
                Collections.singletonList(new AppReactPackage()), null);
        // onHostResume makes a fully set-up Activity the manager's current host before the React
        // context is created.
        manager.onHostResume(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The next line reads the current context at once, so it relies on the context being ready
        // by the time this call returns.
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext().getNativeModule(RNPaymentModule.class);
    }

    /**
     * Pairs go in as key, value: map("a", "1", "b", "2") gives a to "1" and b to "2"; an odd count
     * throws on the last key, because keyValues[i + 1] is out of bounds.
     */
    private static WritableMap map(String... keyValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keyValues.length; i += 2) map.putString(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void aliPayResolvesUnpaidUnlessAlipayAnswersPaid() throws Exception {
        RNPaymentModule module = startModule();
        Result unpaid = new Result();
        // No Alipay answer is queued, so the test expects resultStatus 6001, which it treats as
        // unpaid, with the orderId echoed back.
        module.aliPay(map("sign", "app_id=1&biz_content=x", "orderId", "ORD-17"), unpaid);
        ReadableMap result = unpaid.await();
        assertEquals("6001", result.getString("resultStatus"));
        assertEquals("ORD-17", result.getString("orderId"));

        // Queues status 9000 with a result body for the following pay call, which must then
        // resolve with 9000.
        PayTask.answerNext("9000", "{\"code\":\"10000\"}", "");
        Result paid = new Result();
        module.aliPay(map("sign", "app_id=1&biz_content=y", "orderId", "ORD-18"), paid);
        assertEquals("9000", paid.await().getString("resultStatus"));
    }

    @Test
    public void aliAuthParsesCodesOutOfTheResult() throws Exception {
        // The result is a string of '&'-separated key=value pairs; the module is expected to copy
        // auth_code, result_code and alipay_open_id into authCode, resultCode and alipayOpenId.
        AuthTask.answerNext("9000",
                "success=true&auth_code=AC42&result_code=200&alipay_open_id=OPEN9&user_id=2088", "");
        Result auth = new Result();
        startModule().aliAuth(map("sign", "apiname=com.alipay.account.auth"), auth);
        ReadableMap result = auth.await();
        assertEquals("AC42", result.getString("authCode"));
        assertEquals("200", result.getString("resultCode"));
        assertEquals("OPEN9", result.getString("alipayOpenId"));
    }

    @Test
    public void wxPayWithoutWeChatToastsAndSendsNothing() {
        startModule().wxPay(map("appid", "wx1", "prepayid", "wx20"), new Result());
        // The toast text is compared character for character, so any change to the module's
        // wording breaks this test.
        assertEquals("当前微信版本不支持支付功能，请升级到最新版本。", ShadowToast.getTextOfLatestToast());
        // No WeChat package is installed here, so no activity may be started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatAnswerAtPayEntryActivityResolvesWxPay() throws Exception {
        // WeChat installed: signed with the certificate the SDK checks, with a pay-capable SDK level.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // Reading the SDK's private signature constant by reflection lets the fake package pass
        // the signature check without the value being copied into the test.
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The SDK reads this version and the pay entry class name from the package metadata; the
        // same version number goes into the reply's sdkVersion and checksum below.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app.getPackageManager()).installPackage(weChat);

        Result pay = new Result();
        startModule().wxPay(map("appid", "wx1", "partnerid", "p1", "prepayid", "wx20", "noncestr", "n",
                "timestamp", "1700000000", "package", "Sign=WXPay", "sign", "s"), pay);
        // The pay request must launch an activity in the WeChat package, with the prepay id in the
        // extra _wxapi_payreq_prepayid.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("wx20", sent.getStringExtra("_wxapi_payreq_prepayid"));

        // WeChat's answer, as its intent to the app's pay entry carries it.
        PayResp resp = new PayResp();
        // errCode -2 and the matching prepayId must come back unchanged in the resolved map.
        resp.errCode = -2;
        resp.prepayId = "wx20";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into extras in the layout the SDK reads them back
        // from.
        resp.toBundle(extras);
        String content = "weixin://pay";
        // The checksum uses the SDK's own helper and must cover the same content, version and
        // package that the intent carries.
        Intent answer = new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 0x27000D00, "com.tencent.mm"));
        // Creating the activity is what hands it the answer intent; the promise is awaited
        // afterwards.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();

        ReadableMap result = pay.await();
        assertEquals(-2, result.getInt("errCode"));
        assertEquals("wx20", result.getString("prepayId"));
    }
}
