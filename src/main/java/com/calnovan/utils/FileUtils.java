package com.calnovan.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * The last path segment of a url or path, e.g. "http://h/d/app_1.apk" gives "app_1.apk".
     */
    public static String getPathName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // With no slash the whole string is returned, since lastIndexOf gives -1. With a trailing
        // slash the result is "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean checkFilePathExists(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        }
    }

    /**
     * The rest of the stream as UTF-8 text.
     */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Bytes are collected first and decoded once at the end, so a UTF-8 character split across
        // two reads still decodes whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The MIME type for the file's extension, or the any-type wildcard when there is none or it is
     * unknown.
     */
    public static String getMIMEType(String path) {
        String name = getPathName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // The extension is lower-cased before the lookup, so "A.PDF" finds the same type as
        // "a.pdf".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
