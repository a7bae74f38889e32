/*
 * Turns a File into a Uri that can be handed to other apps, choosing a FileProvider content URI or
 * a plain file URI by platform level.
 */
package com.calnovan.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import timber.log.Timber;

public final class WBFileUtils {


    public static Uri getUriForFile(Context context, File file) {
        if(file == null){
            Timber.i("getUriForFile >>> file = null");
            return null;
        }
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Timber.i("getUriForFile >>> Build.VERSION_CODES.N");
            contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        Timber.i("getUriForFile >>> contentUri = %s", contentUri);
        return contentUri;
    }
}
