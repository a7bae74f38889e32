package com.calnovan.api.https;

import android.os.Handler;
import android.os.Looper;

import com.calnovan.api.DataCallBack;
import com.calnovan.utils.JSONUtils;

import org.json.JSONObject;

/**
 * The answer a data callback gets when a request could not be made or failed: it carries no data.
 */
public class CommonResponse {
    /** Hands the local error response to the callback on the main thread. */
    public static void postLocalErrorResponse(DataCallBack dataCallBack) {
        if (dataCallBack == null) {
            return;
        }
        JSONObject response = new JSONObject();
        JSONUtils.putKeyAndValue(response, "code", -1);
        JSONUtils.putKeyAndValue(response, "msg", "local error");
        new Handler(Looper.getMainLooper()).post(() -> dataCallBack.responseData(response));
    }
}
