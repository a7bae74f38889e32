package com.calnovan.react.bridge;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.calnovan.R;
import com.calnovan.codepush.hotupdate.ApkUpdate;
import com.calnovan.utils.DialogUtil;

/**
 * Native module exposed to JavaScript as "RNCheckUpdateModule" for checking whether a newer APK is
 * available.
 */
public class RNCheckUpdateModule extends ReactContextBaseJavaModule {

    private Context mContext;

    public RNCheckUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @ReactMethod
    public void checkUpdate(Promise promise) {
        // The promise resolves with whether a newer APK was offered; with no current activity no
        // check can show its dialogs, so it rejects.
        if(getCurrentActivity()!=null) {
            // The update check and any dialog it shows run on the UI thread.
            getCurrentActivity().runOnUiThread(()->{
                ApkUpdate apkUpdate =new ApkUpdate(getCurrentActivity(),"rtsschool");
                apkUpdate.sync(true,new ApkUpdate.ApkUpdateCallback() {
                    @Override
                    public void onCompleted(boolean newApk) {
                        // Only the "no new version" case is shown here; when a newer APK exists
                        // ApkUpdate's own dialogs have been shown.
                        if(!newApk) {
                            dlgNoUpdates();
                        }
                        promise.resolve(newApk);
                    }

                });

            });
        } else {
            promise.reject("0", "No current activity");
        }
    }

    private void dlgNoUpdates(){
        DialogUtil.dlgConfirmText(getCurrentActivity(),"温馨提示",
                "您使用的已是最新版本",
                mContext.getString(R.string.dlg_sure),"",null);
    }

    @Override
    public String getName() {
        return "RNCheckUpdateModule";
    }
}
