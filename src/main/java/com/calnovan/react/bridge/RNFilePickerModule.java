/*
 * Bridges React Native to the system file chooser and to viewing a file in another app.
 * getSelectFile keeps the caller's promise in mPromise and launches a chooser. The result comes
 * back through onActivityResult, which turns the picked Uri into a filesystem path, resolves that
 * stored promise and then clears it. openFile turns a plain path into a file Uri, wraps it through
 * WBFileUtils and starts an ACTION_VIEW intent, showing failures to the user as a toast or dialog
 * rather than returning them to JS. Only one pick is awaited at a time, since a second
 * getSelectFile replaces the stored promise.
 */
package com.calnovan.react.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.calnovan.common.Constants;
import com.calnovan.utils.DialogUtil;
import com.calnovan.utils.FileUri;
import com.calnovan.utils.FileUtils;
import com.calnovan.utils.WBFileUtils;

import org.json.JSONException;

import java.io.File;

import timber.log.Timber;

public class RNFilePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {


    /**
     * Promise of the pick in progress; getSelectFile sets it and onActivityResult sets it back to
     * null once resolved, so a later result for the same request code resolves nothing.
     */
    private Promise mPromise;

    public RNFilePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registration is needed so onActivityResult receives the chooser's result for request
        // code REQUEST_CODE_PICK_FILE.
        reactContext.addActivityEventListener(this);
    }


    @ReactMethod
    public void getSelectFile(ReadableMap options, Promise promise) throws JSONException {
        // Stored before the chooser opens because the answer arrives later through
        // onActivityResult, not as a return value; the options map is not read.
        this.mPromise = promise;

        chooseFile();
    }

    @ReactMethod
    public void openFile(String filePath) throws JSONException {
        systemOpenFile(filePath);
    }


    // 选择文件入口函数
    private void chooseFile() {

        Activity currentActivity = getCurrentActivity();
        // Without an activity no chooser can be started, so the call returns without launching
        // anything.
        if (currentActivity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ActivityNotFoundException here means no installed app handles ACTION_GET_CONTENT; the
        // user gets a toast and the stored promise is left as it is.
        try {
            // 设置 start activity 的对话框标题
            currentActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), Constants.REQUEST_CODE_PICK_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(currentActivity, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 使用系统应用打开文件
     *
     * @param path 文件路径
     */
    public void systemOpenFile(final String path) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        Timber.i("systemOpenPath >>> path = %s", path);
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(currentActivity, "文件不存在，打开失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        String uri = path;
        if (!path.startsWith("file://")) {
            uri = "file://" + path;
        }

        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时获取权限
            intent.setAction(Intent.ACTION_VIEW);
            String type = FileUtils.getMIMEType(uri);
            // A file:// Uri may not leave the app from Android N on; the FileProvider's Uri does.
            intent.setDataAndType(WBFileUtils.getUriForFile(currentActivity, new File(Uri.parse(uri).getPath())), type);

            // Flags are OR-ed together, so repeating the read grant adds nothing; this call adds
            // the write grant on top of it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtil.dlgConfirmText(currentActivity,"温馨提示",
                    "没有找到打开该类型文件的相关应用，请先安装应用。",
                    "确定","",null);
        } catch (IllegalArgumentException e) {
            // A path outside the FileProvider's roots (such as a removable card) has no Uri to hand on.
            Toast.makeText(currentActivity, "文件不存在，打开失败！", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        // Other request codes are ignored; a cancelled pick, like a uri with no file path, settles
        // the promise with code 0.
        if (requestCode == Constants.REQUEST_CODE_PICK_FILE) {
            Uri uri = resultCode == Activity.RESULT_OK ? data.getData() : null;
            String uriPath = uri == null ? null : FileUri.getPath(currentActivity, uri);
            Timber.i("onActivityResult   fPath-->%s", uriPath);
            if (TextUtils.isEmpty(uriPath)) {

                // Both branches build the same shape, {code, data: [{uri}]}; on failure the single
                // item holds a message text in place of a uri, so JS has to check code before
                // using data.
                WritableMap resultMap = Arguments.createMap();
                resultMap.putInt("code", 0);
                WritableArray dataArray = Arguments.createArray();
                WritableMap item = Arguments.createMap();
                item.putString("uri", "No image data found");
                dataArray.pushMap(item);
                resultMap.putArray("data", dataArray);
                if (mPromise != null) {
                    mPromise.resolve(resultMap);
                    mPromise = null;
                }
            } else {

                WritableMap resultMap = Arguments.createMap();
                resultMap.putInt("code", 200);
                WritableArray dataArray = Arguments.createArray();
                WritableMap item = Arguments.createMap();
                item.putString("uri", "file://" + uriPath);
                dataArray.pushMap(item);
                resultMap.putArray("data", dataArray);
                if (mPromise != null) {
                    mPromise.resolve(resultMap);
                    mPromise = null;
                }
            }

        }


    }

    /**
     * Only logs; ActivityEventListener requires this method.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Timber.i("onNewIntent >>> ");
    }

    @Override
    public String getName() {
        // The name JS uses to look this module up among the native modules.
        return "RNFilePickerModule";
    }
}
