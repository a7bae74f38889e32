/*
 * Chooses which JS bundle React Native loads: a downloaded update stored under the external cache
 * "CodePush" folder, or the bundle shipped in the app's assets. The constructor builds a
 * CodePushUpdateManager for that folder and module, records the app version, and registers itself
 * as the static current instance. The static getJSBundleFile then delegates to that latest
 * instance, so a CodePush must be constructed before it is called, and again after
 * invalidateCurrentInstance. createNativeModules hands the same update manager to the native
 * module, so downloads and installs made there change what the next bundle lookup returns.
 */
package com.calnovan.codepush;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.calnovan.common.AppVersion;
import com.calnovan.utils.WBStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class CodePush implements ReactPackage {

    private static boolean mIsRunningBinaryVersion = false;
    /**
     * Static, so each new instance's constructor overwrites the value returned by every instance's
     * getAppVersion.
     */
    private static String mAppVersion = "";
    /**
     * The most recently constructed instance, read by getJSBundleFile and cleared by
     * invalidateCurrentInstance.
     */
    private static CodePush mCurrentInstance = null;

    /**
     * Stays empty until getJSBundleFileInternal has run at least once.
     */
    private String mAssetsBundleFileName = "";
    private String mModuleName = "";

    private final Context mContext;
    private CodePushUpdateManager mUpdateManager;

    private static ReactInstanceHolder mReactInstanceHolder;

    public CodePush(Context context, String moduleName) {
        // Only the application context is kept, so the instance holds no reference to an Activity.
        mContext = context.getApplicationContext();
        mUpdateManager = new CodePushUpdateManager(getDestDirPath(), moduleName);
        mModuleName = moduleName;
        mAppVersion = AppVersion.getVersionName(context);
        mCurrentInstance = this;
    }

    public static String getJSBundleFile() {
        // Read once into a local so the null check and the call use the same reference.
        CodePush instance = mCurrentInstance;
        if (instance == null) {
            throw new CodePushNotInitializedException("A CodePush instance has not been created yet. Have you added it to your app's list of ReactPackages?");
        }

        return instance.getJSBundleFileInternal();
    }

    private String getDestDirPath() {
        // When the storage helper returns null, an empty string becomes the update manager's base
        // directory.
        File codePushDir = WBStorageUtils.getExternalCacheDir(mContext, "CodePush");
        if (codePushDir != null) {
            return codePushDir.getAbsolutePath();
        }
        return "";
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAssetsBundleFileName() {
        return mAssetsBundleFileName;
    }

    void invalidateCurrentInstance() {
        mCurrentInstance = null;
    }

    /**
     * The folder is named by the current package's "md5"; this returns null when no update is
     * installed or its app.json cannot be read.
     */
    public String getPackageFolder() {
        JSONObject currentPackage = mUpdateManager.getCurrentPackage();
        if (null == currentPackage) {
            return null;
        } else {
            return mUpdateManager.getPackageFolderPath(currentPackage.optString("md5"));
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * CodePush 获取jsbundle
     **/
    public String getJSBundleFileInternal() {
        Timber.i("getJSBundleFileInternal >>> mModuleName = %s", mModuleName);
        mAssetsBundleFileName = String.format("index.%s.bundle", mModuleName);

        String assetsBundleFileUrl = "assets://" + mAssetsBundleFileName;
        String packageBundlePath = mUpdateManager.getCurrentPackageBundlePath(mAssetsBundleFileName);
        // Null when the status file names no package or its app.json is unreadable, so the shipped
        // asset bundle is used.
        if (packageBundlePath == null) {
            CodePushUtils.logBundleUrl(assetsBundleFileUrl);
            return assetsBundleFileUrl;
        } else {
            JSONObject currentPackage = mUpdateManager.getCurrentPackage();
            CodePushUtils.logBundleUrl(packageBundlePath);
            return packageBundlePath;
        }
    }

    /**
     * Returns null while no ReactInstanceHolder has been set.
     */
    static ReactInstanceManager getReactInstanceManager() {

        if (mReactInstanceHolder == null) {
            return null;
        }
        return mReactInstanceHolder.getReactInstanceManager();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // The module shares this package's update manager rather than creating its own.
        CodePushNativeModule codePushNativeModule = new CodePushNativeModule(reactApplicationContext, this, mUpdateManager);
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(codePushNativeModule);
        return nativeModules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // The package contributes no views.
        return new ArrayList<>();
    }
}
