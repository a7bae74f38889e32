/*
 * Locates and creates directories and files on external or internal storage for caches, downloads,
 * GIFs and camera pictures. Directory getters create missing folders with mkdirs or mkdir and
 * return null when creation fails. The file getters join such a directory with a name from
 * getTempFileName, built on a timestamp to the second. getCacheDirectory is the shared base for
 * the cache getters: it prefers the external app cache when storage is mounted and write
 * permission is held. The file getters only build File objects and create nothing on disk.
 */
package com.calnovan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public final class WBStorageUtils {
    private static final String TAG = "WBStorageUtils";

    private static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Writable only in the MEDIA_MOUNTED state; read-only media counts as readable in the next
     * method but not here.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Granted if either the calling process or this app holds the write permission.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStorageAvailable(Context context) {
        return isExternalStorageWritable() && hasExternalStoragePermission(context);
    }

    /**
     * Builds ext_yyyyMMdd_HHmmss.ext, so for "png" the name is png_, the timestamp, then .png; an
     * empty ext falls back to the JPEG name. Two calls within one second give the same name.
     */
    public static String getTempFileName(String ext){
        if(TextUtils.isEmpty(ext)){
            return getTempFileName();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = ext + "_" + timeStamp + "." + ext;
        Timber.i("getTempFileName >>> fileName = %s", fileName);
        return fileName;
    }
    /**
     * Names take the form JPEG_yyyyMMdd_HHmmss.jpg, formatted in the default locale.
     */
    public static String getTempFileName(){
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return String.format("JPEG_%s.jpg",timeStamp);
    }
    public static File getExternalCacheDir(Context context) {
        File appCacheDir = context.getExternalCacheDir();
        // The context may report no external cache dir; null is then returned as is.
        if (appCacheDir != null && !appCacheDir.exists()) {
            // A directory that cannot be created is reported as null.
            if(!appCacheDir.mkdirs()) {
                appCacheDir = null;
            }
        }
        return appCacheDir;
    }
    public static File getExternalCacheDir(String dirName) {
        // Creates dirName, with any missing parents, directly under the external storage root.
        File dataDir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dataDir.exists()) {
            if(!dataDir.mkdirs()) {
                dataDir = null;
            }
        }
        return dataDir;
    }
    public static File getExternalCacheDir(Context context, String dirName) {
        // If the context has no external cache dir the parent is null, and File then resolves
        // dirName as a relative path.
        File tempFileDir = new File(context.getExternalCacheDir(), dirName);
        if (!tempFileDir.exists()) {
            if(!tempFileDir.mkdirs()) {
                tempFileDir =  null;
            }
        }
        return tempFileDir;
    }

    public static File getCameraDir() {
        File dataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dataDir.exists()) {
            if(!dataDir.mkdirs()) {
                dataDir = null;
            }
        }
        return dataDir;
    }

    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * Tries in order the external app cache when preferred, mounted and permitted, then the
     * internal cache, then a path built from the package name. The last step means the result is
     * never null, though that directory is not created here.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }
    /**
     * mkdir creates only the last level, so this yields null if the parent is missing too.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File dir = getCacheDirectory(context);
        if (!dir.exists()) {
            if(!dir.mkdir()) {
                dir =  null;
            }
        }
        return dir;
    }

    public static File getIndividualCacheFile(Context context, String fileName){
        Timber.i("getIndividualCacheFile >>> fileName = %s", fileName);
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        // If the cache directory could not be made it is null, and the file name is then taken as
        // a relative path.
        File cacheDir = getIndividualCacheDirectory(context);
        File file = new File(cacheDir, fileName);
        Timber.i("getIndividualCacheFile >>> getAbsolutePath = %s", file.getAbsolutePath());
        return file;
    }


    public static File getImageCacheFile(Context context, String ext){
        Timber.i("getImageCacheFile >>> suffix = %s", ext);
        // An empty extension defaults to jpg, giving jpg_ plus the timestamp plus .jpg rather than
        // the JPEG_ prefix of the no-argument form.
        if(TextUtils.isEmpty(ext)){
            ext = "jpg";
        }
        String fileName = getTempFileName(ext);
        return getIndividualCacheFile(context, fileName);
    }
    public static File getIndividualCacheFile(Context context){

        String fileName = getTempFileName();
        return getIndividualCacheFile(context, fileName);
    }
    public static File getExternalCacheFile(String fileName){
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        // Files go under the peopledy folder of the external storage root.
        File cacheDir = getExternalCacheDir("peopledy");
        File file = new File(cacheDir, fileName);
        Timber.i("getExternalCacheFile >>> getAbsolutePath = %s", file.getAbsolutePath());
        return file;
    }
    public static File getCameraFile(){
        String fileName = getTempFileName();
        // getCameraDir may return null, which leaves fileName as a relative path.
        File cacheDir = getCameraDir();
        File file = new File(cacheDir, fileName);
        Timber.i("getCameraFile >>> getAbsolutePath = %s", file.getAbsolutePath());
        return file;
    }
    public static File getCameraFile(String ext){
        String fileName = getTempFileName(ext);
        File cacheDir = getCameraDir();
        File file = new File(cacheDir, fileName);
        Timber.i("getCameraFile >>> getAbsolutePath = %s", file.getAbsolutePath());
        return file;
    }


    public static File getGifCacheDir(final Context context) {
        File dir = getCacheDirectory(context);
        // gifs sits one level under the cache base; if that base does not exist, mkdir fails and
        // null is returned.
        File gifs = new File(dir.getAbsolutePath() + "/gifs");
        if (!gifs.exists()) {
            if(!gifs.mkdir()) {
                gifs =  null;
            }
        }
        return gifs;
    }

    public static File getDownloadsCacheDir(final Context context) {
        File dir = getCacheDirectory(context);
        File downloadsDir = new File(dir.getAbsolutePath() + "/Downloads");
        if (!downloadsDir.exists()) {
            if(!downloadsDir.mkdir()) {
                downloadsDir =  null;
            }
        }
        return downloadsDir;
    }

    public static File getDownloadsCacheFile(Context context){
        String fileName = getTempFileName();
        return getDownloadsCacheFile(context, fileName);
    }
    public static File getDownloadsCacheFile(Context context, String fileName){
        return getDownloadsCacheFile(context, fileName, false);
    }
    /**
     * An empty name gives null; otherwise the file is placed in the Downloads cache folder but not
     * created.
     */
    public static File getDownloadsCacheFile(Context context, String fileName, boolean del){
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        File cacheDir = getDownloadsCacheDir(context);
        File file = new File(cacheDir, fileName);
        Timber.i("getDownloadsCacheFile >>> getAbsolutePath = %s", file.getAbsolutePath());
        return file;
    }
}
