/*
 * Opens the device's messaging app with a recipient and prefilled text at JavaScript's request.
 */
package com.calnovan.react.bridge;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

import timber.log.Timber;

/**
 * 跳转 系统短信
 */
public class RNSMSPickerModule extends ReactContextBaseJavaModule {

    public RNSMSPickerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 短信内容 填充
     */
    @ReactMethod
    public void setupSmsWithNumber(String num, String sms){
        Timber.i("setupSmsWithNumber >>> num = %s, content = %s",num, sms);
        //拼装数据
        Uri uri = Uri.parse("smsto:" + num);
        // ACTION_SENDTO with an smsto: Uri addresses messaging apps, and the "sms_body" extra
        // carries the text to prefill.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra("sms_body", sms);
        // With no foreground activity the call does nothing, and JavaScript is not told.
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivity(intent);
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "RNSMSPickerModule";
    }
}
