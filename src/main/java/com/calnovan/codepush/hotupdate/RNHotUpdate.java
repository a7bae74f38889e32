/*
 * Keeps a React Native JS bundle up to date: it picks which bundle file the app loads, and on sync
 * asks the server for a newer bundle, downloads and installs it through CodePushUpdateManager and
 * reports through HotUpdateCallback. The constructor first wipes downloaded bundles after a native
 * version upgrade, then loads check settings from the metadata of the installed bundle. Shared
 * preferences hold that metadata under the bundle's name, the native version code and the last
 * check time per module; checkUpdate sends the stored name and md5 so the server can compare
 * against what is installed.
 */
package com.calnovan.codepush.hotupdate;

import android.content.Context;
import android.text.TextUtils;

import com.calnovan.api.WeiBangApi;
import com.calnovan.codepush.CodePushInvalidUpdateException;
import com.calnovan.codepush.CodePushUnknownException;
import com.calnovan.codepush.CodePushUpdateManager;
import com.calnovan.codepush.CodePushUtils;
import com.calnovan.common.AppVersion;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.utils.FileUtils;
import com.calnovan.utils.JSONUtils;
import com.calnovan.utils.WBStorageUtils;
import com.calnovan.vo.RNCodePushDetail;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * RN 热更新
 **/

public class RNHotUpdate {
    private Context mContext;
    private CodePushUpdateManager mUpdateManager;
    private HotUpdateCallback mHotUpdateCallback;
    /**
     * Suffix appended to the module name to form the preference key for the last check time in
     * milliseconds.
     */
    public static final String LAST_CHECK_UPDATE_TIME = "_lastCheckUpdateTime";
    private String mBundleFileName = "";
    private String mModuleName = "";
    public static final boolean CHECK_UPDATE_EVERY = true;
    public static final long CHECK_UPDATE_INTERVAL = 12 * 60 * 60;
    private boolean mCheckUpdateEvery = CHECK_UPDATE_EVERY;
    /**
     * Held in seconds; sync multiplies by 1000.
     */
    private long mCheckUpdateInterval = CHECK_UPDATE_INTERVAL;

    public RNHotUpdate(Context context, String moduleName) {
        mContext = context;
        mModuleName = moduleName;
        // Must be set before the manager and initConfigData, which both use the bundle name.
        mBundleFileName = getBundleFileName(moduleName);
        mUpdateManager = new CodePushUpdateManager(getDestDirPath(), mBundleFileName);
        Timber.i("RNHotUpdate >>> moduleName = %s, mBundleFileName = %s", moduleName, mBundleFileName);
        // Runs before initConfigData so metadata cleared after a native upgrade makes config fall
        // back to defaults.
        versionCodeUpgrade();
        initConfigData();
    }

    private void initConfigData() {
        JSONObject bundleObj = WbSharedUtil.getComJson(mContext,mBundleFileName);
        Timber.i("initConfigData >>> bundleObj = %s", bundleObj);
        if (bundleObj == null || TextUtils.isEmpty(bundleObj.optString("name"))) {
            mCheckUpdateEvery = CHECK_UPDATE_EVERY;
            // Default interval is 1800 s, i.e. 30 minutes.
            mCheckUpdateInterval = 1800L;
        } else {
            mCheckUpdateEvery = JSONUtils.getInt(bundleObj, "ischeckupdateateverytimeload") > 0;
            mCheckUpdateInterval = JSONUtils.getLong(bundleObj, "checkupdatetimesecond");
        }
        Timber.i("initConfigData >>> checkUpdateAtEveryTimeload = %s, checkUpdateTimesecond = %s", mCheckUpdateEvery, mCheckUpdateInterval);
    }

    public String getJSBundleFile() {
        // Module "home" gives "index.ANDROID-home.bundle".
        String bundleAssetName = String.format("index.%s.bundle", mBundleFileName);
        String binaryJsBundleUrl = "assets://" + bundleAssetName;
        // The asset URL is only used when that file is in the assets root; otherwise an empty
        // string is returned as the fallback.
        binaryJsBundleUrl = isAssetsFileExists(bundleAssetName) ? binaryJsBundleUrl : "";
        Timber.i("getJSBundleFile >>> binaryJsBundleUrl = %s", binaryJsBundleUrl);
        String packageFilePath = mUpdateManager.getCurrentPackageBundlePath(bundleAssetName);
        // With no downloaded bundle recorded, leftovers are cleared and the packaged bundle is
        // used.
        if (TextUtils.isEmpty(packageFilePath)) {
            CodePushUtils.logBundleUrl(binaryJsBundleUrl);
            clearUpdates();
            return binaryJsBundleUrl;
        }
        if (FileUtils.checkFilePathExists(packageFilePath)) {
            Timber.i("Loading JS bundle from \"" + packageFilePath + "\"");
            return packageFilePath;
        }
        // A recorded path whose file is gone is treated the same way: clear and fall back.
        CodePushUtils.logBundleUrl(binaryJsBundleUrl);
        clearUpdates();
        return binaryJsBundleUrl;
    }

    public void versionCodeUpgrade() {
        int nativeCode = AppVersion.getVersionCode(mContext);
        int oldVersion = WbSharedUtil.getComInt(mContext,WbSharedUtil.APP_VERSION_CODE);
        Timber.i("versionCodeUpgrade >>> nativeCode = %s, oldVersion = %s", nativeCode, oldVersion);
        // Stored 41 and native 42 clears downloaded bundles and stores 42; a stored value of 0 or
        // less only stores the current code.
        if (nativeCode > oldVersion && oldVersion > 0) {
            clearUpdates();
            WbSharedUtil.setComInt(mContext,WbSharedUtil.APP_VERSION_CODE, nativeCode);
        } else {
            WbSharedUtil.setComInt(mContext,WbSharedUtil.APP_VERSION_CODE, nativeCode);
        }
    }

    public void clearUpdates() {
        Timber.i("clearUpdates >>> ");
        mUpdateManager.clearUpdates();
        // Nulling the metadata makes checkUpdate fall back to the default name and md5 and
        // initConfigData to default settings.
        WbSharedUtil.setComJson(mContext,mBundleFileName, null);
    }

    private String getDestDirPath() {
        File extDir = WBStorageUtils.getExternalCacheDir(mContext, "CodePush");
        if (extDir != null) {
            return extDir.getAbsolutePath();
        }
        // Empty when no external cache directory is available.
        return "";
    }

    private String getBundleFileName(String moduleName) {
        return String.format("ANDROID-%s", moduleName);
    }

    private boolean isAssetsFileExists(String fileName) {
        try {
            // Only lists the top level of assets; an IOException counts as not found.
            List<String> files = Arrays.asList(mContext.getResources().getAssets().list(""));
            return files.contains(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void sync(HotUpdateCallback callback) {
        Timber.i("sync >>> ");
        mHotUpdateCallback = callback;
        if (mCheckUpdateEvery) {
            checkUpdate("force to update");
        } else {
            long lastCheckUpdateTime = WbSharedUtil.getComLong(mContext,mModuleName + LAST_CHECK_UPDATE_TIME);
            long timeInterval = System.currentTimeMillis() - lastCheckUpdateTime;
            // E.g. 1800 s gives 1800000 ms to compare with the elapsed time.
            long needWaitTime = mCheckUpdateInterval * 1000;
            if (timeInterval > needWaitTime) {//进行检测
                checkUpdate("time to update");
            } else {
                Timber.i("sync >>> wait time");
                onCompleteCallback(false);
            }
        }
    }

    /**
     * Skips both the every-load flag and the time gate.
     */
    public void exceptionSync(HotUpdateCallback callback) {
        mHotUpdateCallback = callback;
        checkUpdate("exception to update");
    }

    private void checkUpdate(String reason) {
        Timber.i("checkUpdate >>> %s", reason);
        List<RNCodePushDetail> list = new ArrayList<>();
        RNCodePushDetail detail = new RNCodePushDetail();
        JSONObject bundleObj = WbSharedUtil.getComJson(mContext,mBundleFileName);
        String name = JSONUtils.getString(bundleObj, "name");
        // Sends the installed bundle's recorded name and md5 so the server can tell whether a
        // newer one exists.
        if (!TextUtils.isEmpty(name)) {
            detail.setName(name);
            detail.setMd5(JSONUtils.getString(bundleObj, "md5"));
        } else {
            detail.setName(mBundleFileName);
            // With no metadata stored, the bundle file name and this fixed md5 are sent instead.
            detail.setMd5("194691bf8857c78e669d198584bd3e24");
        }
        Timber.i("checkUpdate >>> name = %s, md5 = %s", detail.getName(), detail.getMd5());
        list.add(detail);
        apiCheckAndGetReactNativeCode(list);
    }

    private void apiCheckAndGetReactNativeCode(List<RNCodePushDetail> list) {
        WeiBangApi.checkAndGetReactNativeCodeApi(AppVersion.getVersionName(mContext), list, message -> {
            Timber.i("checkAndGetReactNativeCodeApi >>> message = %s", message);
            JSONObject data = JSONUtils.getJSONObject(message, "data");
            JSONArray apps = JSONUtils.getJSONArray(data, "apps");
            // No app in the reply means no update; the check time is recorded to start the
            // interval gate.
            if (apps == null || apps.length() <= 0) {
                onCompleteCallback(false);
                WbSharedUtil.setComLong(mContext,mModuleName + LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());
                return;
            }
            JSONObject updatePackage = JSONUtils.getJSONObject(apps, 0);
            downloadUpdate(updatePackage);
        });
    }

    private void downloadUpdate(JSONObject updatePackage) {
        Timber.i("downloadUpdate >>> updatePackage = %s", updatePackage);
        if (updatePackage == null) {
            onCompleteCallback(false);
            return;
        }
        try {
            // The manager hands back the exception when the download or its unpacking failed.
            mUpdateManager.downloadPackage(updatePackage, error -> {
                // Any Exception handed back ends the sync with false; anything else goes on to
                // install.
                if (error instanceof Exception) {
                    onCompleteCallback(false);
                } else {
                    installUpdate(updatePackage);
                }
            });
        } catch (MalformedURLException | CodePushInvalidUpdateException | CodePushUnknownException e) {
            e.printStackTrace();
            onCompleteCallback(false);
        } catch (IOException e) {
            e.printStackTrace();
            onCompleteCallback(false);
        }
    }

    private void installUpdate(JSONObject updatePackage) {
        Timber.i("installUpdate >>> ");
        try {
            mUpdateManager.installPackage(updatePackage);
            // Metadata is saved only after a successful install, then config is reloaded so the
            // new package's check settings apply to later syncs.
            saveUpdate(updatePackage);
            initConfigData();
            boolean isForceUpdate = updatePackage.optInt("isforceupdate") != 0;
            // Reports true only when the package is flagged as a forced update.
            onCompleteCallback(isForceUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            onCompleteCallback(false);
        }
    }

    private void saveUpdate(JSONObject packageMetadata) {
        Timber.i("saveUpdate >>> packageMetadata");
        // The check time is recorded before the md5 comparison, so it is updated even when nothing
        // new is stored.
        WbSharedUtil.setComLong(mContext,mModuleName + LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());
        if (packageMetadata != null) {
            String name = JSONUtils.getString(packageMetadata, "name");
            // Metadata is keyed by the package name, which initConfigData and checkUpdate read
            // back when it equals mBundleFileName.
            JSONObject existMetadata = WbSharedUtil.getComJson(mContext,name);
            if (existMetadata != null) {
                String serverMD5 = JSONUtils.getString(packageMetadata, "md5");
                String hasUpdateMD5 = JSONUtils.getString(existMetadata, "md5");
                // Same md5 as already stored means the stored metadata is left unchanged.
                if (TextUtils.equals(hasUpdateMD5, serverMD5)) {
                    Timber.i("saveUpdate >>> 本地已是最新版本");
                    return;
                }
            }
            WbSharedUtil.setComJson(mContext,name, packageMetadata);
        }
    }

    private void onCompleteCallback(boolean isUpdate) {
        if (mHotUpdateCallback != null) {
            mHotUpdateCallback.onComplete(isUpdate);
        }
    }
}
