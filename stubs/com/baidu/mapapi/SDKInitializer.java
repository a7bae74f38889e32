// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. The SDK's key check is a licence
// check, so this stand-in always refuses it: initialize broadcasts "permission check error" with an
// error_code extra.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public class SDKInitializer {

    /** The error code the refused key check reports. */
    static final int KEY_CHECK_REFUSED = -1;

    public static void initialize(Context context) {
        // This stub always refuses; the Baidu SDK checks the real key.
        context.sendBroadcast(new Intent("permission check error").putExtra("error_code", KEY_CHECK_REFUSED));
    }
}
