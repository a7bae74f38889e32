/*
 * Exposes two image pickers to React Native, both built on the Matisse picker. getPhotos reads
 * maxCount, allowInputText and editImageable from the JS options and opens a multi-select grid,
 * while getPortrait opens a single-pick picker with an oval crop. Each request gets its own
 * RnImageSelectCallBack holding that call's promise, so the picker's result goes to the matching
 * JS call without any state kept on the module. Results resolve as {code, data}, where code 200
 * means at least one image was chosen and 0 means none.
 */
package com.calnovan.react.bridge;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.calnovan.codepush.CodePushUtils;
import com.calnovan.common.Constants;
import com.calnovan.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import selnerex.matisse.ImageSelectCallBack;
import selnerex.matisse.Matisse;
import selnerex.matisse.MimeType;
import selnerex.matisse.engine.impl.GlideEngine;
import selnerex.matisse.filter.GifSizeFilter;

import timber.log.Timber;

/**
 * 图片选择者模块
 * */
public class RNImagePickerModule extends ReactContextBaseJavaModule {


    public RNImagePickerModule(ReactApplicationContext reactContext) {

        super(reactContext);
    }

    @ReactMethod
    public void getPhotos(ReadableMap options,Promise promise) throws JSONException {

        JSONObject optionsJson= CodePushUtils.convertReadableToJsonObject(options);
        // getInt throws JSONException when maxCount is missing or not a number, so the call fails
        // before any picker opens; the two flags instead default to true when absent.
        int maxSelectable=optionsJson.getInt("maxCount");
        boolean allowInputText=JSONUtils.getBoolean(optionsJson,"allowInputText",true);
        Timber.i("getPhotos >>> allowInputText = %s",allowInputText);
        boolean editImageable=JSONUtils.getBoolean(optionsJson,"editImageable",true);
        Timber.i("getPhotos  editImageable--->%s",editImageable);

        // allowInputText is passed on as editdescable, which turns on the per-image description
        // that later comes back as desc.
        choosePictures(maxSelectable,allowInputText,editImageable, promise);
    }

    @ReactMethod
    public void getPortrait(Promise promise) throws JSONException {
	    choosePortrait(promise);
    }


    // 选择图片
    private void choosePictures(int maxSelectable,boolean editdescable,boolean isEditable,Promise promise) {

        // Both pickers share the grid setup (three columns, portrait only, 0.85 thumbnail scale,
        // the same GIF filter, images only) and request code REQUEST_CODE_PICK_IMAGE; they differ
        // only in count, editing and cropping.
        Matisse.from(getCurrentActivity())
                .choose(MimeType.ofImage(), false)

                .countable(true)
                .capture(true)
                .maxSelectable(maxSelectable)
                .spanCount(3)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                .thumbnailScale(0.85f)
                .editImageable(isEditable)
                .addFilter(new GifSizeFilter(500, 500, 100 * 1024))
                .imageEngine(new GlideEngine())

                .editdescable(editdescable)
                .editDesc("")
                .showSingleMediaType(true)

                .setSelectCallBack(new RnImageSelectCallBack(promise))

                .forResult(Constants.REQUEST_CODE_PICK_IMAGE);
    }

    private void choosePortrait(Promise promise) {

        // The crop shape is passed as the ordinal of CropImageView.CropShape.OVAL, an int that
        // depends on that enum's declaration order rather than the enum value itself.
        Matisse.from(getCurrentActivity())
                .choose(MimeType.ofImage(), false)

                .maxSelectable(1)
                .capture(true)
                .spanCount(3)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                .thumbnailScale(0.85f)
                .addFilter(new GifSizeFilter(500, 500, 100 * 1024))
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)

                .crop(true)
                .cropShape(CropImageView.CropShape.OVAL.ordinal())

                .setSelectCallBack(new RnImageSelectCallBack(promise))

                .forResult(Constants.REQUEST_CODE_PICK_IMAGE);
    }


    @Override
    public String getName() {
        return "RNImagePickerModule";
    }


    /**
     * Static, so it holds no reference to the enclosing module; each instance is created for one
     * picker call and keeps only that call's promise.
     */
    static class RnImageSelectCallBack implements ImageSelectCallBack {

        Promise mPromise;

        RnImageSelectCallBack(Promise promise) {
            mPromise = promise;
        }

        @Override
        public void resolve(ArrayList<ContentValues> result) {
            // An empty or null selection (the picker was left without applying) resolves code 0.
            if (result == null || result.size() == 0) {
                WritableMap emptyMap = Arguments.createMap();
                emptyMap.putInt("code", 0);
                emptyMap.putArray("data", Arguments.createArray());
                if (mPromise != null) {
                    mPromise.resolve(emptyMap);
                }
                return;
            }

            WritableMap resultMap = Arguments.createMap();
            resultMap.putInt("code", 200);
            final WritableArray dataArray = Arguments.createArray();

            for (ContentValues contentValues : result) {
                WritableMap item = Arguments.createMap();
                if (TextUtils.isEmpty(contentValues.getAsString("path"))) {
                    item.putString("uri", contentValues.getAsString("uri"));
                } else {
                    item.putString("uri", "file://" + contentValues.getAsString("path"));
                }

                item.putString("desc", contentValues.getAsString("desc"));
                item.putInt("isGif", item.getString("uri").contains(".gif") ? 1 : 0);
                dataArray.pushMap(item);

            }
            resultMap.putArray("data", dataArray);

            if (mPromise != null) {
                mPromise.resolve(resultMap);
            }
        }

    }
}
