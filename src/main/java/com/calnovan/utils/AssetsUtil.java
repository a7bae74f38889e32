package com.calnovan.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * The asset's text as UTF-8; "" when it cannot be read.
     */
    public static String open(Context context, String fileName) {
        // The stream is closed even when reading fails. Callers cannot tell a missing asset from
        // an empty one, since both give "".
        try (InputStream in = context.getAssets().open(fileName)) {
            return FileUtils.readText(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
