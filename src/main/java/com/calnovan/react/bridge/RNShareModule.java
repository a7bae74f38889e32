package com.calnovan.react.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNShareModule extends ReactContextBaseJavaModule {

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 分享内容
     */
    @ReactMethod
    public void shareWithData(ReadableMap shareInfo , final Promise promise){
        String sendTitle = "" , sendContent = "" , shareLink="",
                contentUrl = "" ;
        int scene = 0 ;
        if (shareInfo.hasKey("title")){
            sendTitle = shareInfo.getString("title");
        }
        if (shareInfo.hasKey("content")){
            sendContent = shareInfo.getString("content");
            // A content key that is present but null or empty becomes an empty string.
            if (TextUtils.isEmpty(sendContent)){
                sendContent = "";
            }
        }
        if (shareInfo.hasKey("link")){
            shareLink = shareInfo.getString("link");
        }
        if (shareInfo.hasKey("imageUrl")){
            contentUrl = shareInfo.getString("imageUrl");
        }
        if (shareInfo.hasKey("type")){
            scene = shareInfo.getInt("type");
        }
    }


    @Override
    public String getName() {
        return "RNShareModule";
    }
}
