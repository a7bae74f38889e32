/*
 * Lets JavaScript share a web page to WeChat. shareWithData reads the optional title, content,
 * link, imageUrl and type keys, falling back to empty strings and scene 0. It builds a web-page
 * message with an optional 120x120 thumbnail and resolves the promise with the boolean that
 * sendReq returns.
 */
package com.calnovan.react.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.calnovan.payment.wxpay.ConstantsWX;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RNShareModule extends ReactContextBaseJavaModule {

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 分享内容
     */
    @ReactMethod
    public void shareWithData(ReadableMap shareInfo , final Promise promise){
        // These defaults apply when a key is absent. A key that is present with a null value
        // leaves title, link or imageUrl null, and only content is reset to "".
        String sendTitle = "" , sendContent = "" , shareLink="",
                imageUrl = "" ;
        // The "type" value goes to req.scene unchecked.
        int scene = 0 ;
        if (shareInfo.hasKey("title")){
            sendTitle = shareInfo.getString("title");
        }
        if (shareInfo.hasKey("content")){
            sendContent = shareInfo.getString("content");
            if (TextUtils.isEmpty(sendContent)){
                sendContent = "";
            }
        }
        if (shareInfo.hasKey("link")){
            shareLink = shareInfo.getString("link");
        }
        if (shareInfo.hasKey("imageUrl")){
            imageUrl = shareInfo.getString("imageUrl");
        }
        if (shareInfo.hasKey("type")){
            scene = shareInfo.getInt("type");
        }
        // A WeChat web-page message to the scene (0 chat, 1 moments); the SDK refuses when WeChat
        // is not installed, and the promise resolves whether the request was handed to WeChat.
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareLink));
        msg.title = sendTitle;
        msg.description = sendContent;
        // The thumbnail comes from a local image file (path or file Uri); other urls give none.
        Bitmap image = TextUtils.isEmpty(imageUrl) ? null : BitmapFactory.decodeFile(Uri.parse(imageUrl).getPath());
        if (image != null) {
            // Scaling ignores the aspect ratio, so a 400x200 image is stretched to 120x120.
            msg.setThumbImage(Bitmap.createScaledBitmap(image, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        // A new API object is built on every call with the app id from ConstantsWX. The promise is
        // never rejected, and a false result only means the request did not reach WeChat.
        promise.resolve(WXAPIFactory.createWXAPI(getReactApplicationContext(), ConstantsWX.APP_ID).sendReq(req));
    }


    @Override
    public String getName() {
        return "RNShareModule";
    }
}
