/*
 * Checks a server for a newer APK of this app, asks the user through a dialog, downloads the file
 * behind a progress dialog and hands it to the system package installer. sync decides from stored
 * settings and the last check time whether to query at all; a server reply then flows through
 * dlgUpdate, downloadUpdate and installUpdate, and declined, skipped or failed paths report
 * through completedCallback. The last check time and the md5 of the installed APK are kept in
 * shared preferences, so they survive restarts and feed the next check. The context is cast to
 * Activity wherever dialogs are shown on its UI thread.
 */
package com.calnovan.codepush.hotupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.calnovan.MainApplication;
import com.calnovan.R;
import com.calnovan.api.WeiBangApi;
import com.calnovan.api.https.HttpsClient;
import com.calnovan.api.https.ProgressCallBack;
import com.calnovan.common.AppVersion;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.utils.DialogUtil;
import com.calnovan.utils.FileUtils;
import com.calnovan.utils.JSONUtils;
import com.calnovan.utils.WBStorageUtils;
import com.calnovan.vo.RNCodePushDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * APK 版本更新
 **/

public class ApkUpdate {
    private ProgressDialog mProgressDialog;
    /**
     * Last percent pushed to the dialog; onProgress uses it to skip small steps and sync and
     * downloadUpdate reset it to 0.
     */
    private int mDownloadProgress = 0;
    private Context mContext;
    private ApkUpdateCallback mApkUpdateCallback;
    /**
     * Milliseconds: 1800 s, i.e. 30 minutes, used when no stored config exists.
     */
    public static final long CHECK_TIME_INTERVAL = 1800 * 1000;
    private long mLastCheckVersionInfoTime = 0;
    private String mModuleName = "";
    private boolean mCheckUpdateEvery = true;
    /**
     * Held in milliseconds, unlike the seconds value read from config.
     */
    private long mCheckUpdateInterval = CHECK_TIME_INTERVAL;

    public ApkUpdate(Context context, String moduleName) {
        mContext = context;
        mModuleName = moduleName;
        initConfigData();
    }

    private void initConfigData() {
        // Config is keyed by the same name that checkUpdate sends, e.g. module "main" gives
        // "android-main-client".
        String name = String.format("android-%s-client", mModuleName);
        JSONObject bundleObj = WbSharedUtil.getComJson(mContext,name);
        Timber.i("initConfigData >>> bundleObj = %s", bundleObj);
        if (bundleObj == null || TextUtils.isEmpty(bundleObj.optString("name"))) {
            mCheckUpdateEvery = true;
            mCheckUpdateInterval = CHECK_TIME_INTERVAL;
        } else {
            mCheckUpdateEvery = JSONUtils.getInt(bundleObj, "ischeckupdateateverytimeload") > 0;
            // Config stores seconds, so 600 becomes 600000 ms to compare with currentTimeMillis
            // differences in sync.
            mCheckUpdateInterval = JSONUtils.getLong(bundleObj, "checkupdatetimesecond") * 1000;
        }
        Timber.i("initConfigData >>> checkUpdateAtEveryTimeload = %s, checkUpdateTimesecond = %s", mCheckUpdateEvery, mCheckUpdateInterval);
    }

    public void sync(boolean isException, ApkUpdateCallback callback) {
        Timber.i("sync >>> isException = %s, mCheckUpdateEvery = %s", isException, mCheckUpdateEvery);
        mApkUpdateCallback = callback;
        mDownloadProgress = 0;
        mLastCheckVersionInfoTime = WbSharedUtil.getComLong(mContext,WbSharedUtil.CHECK_TIME_INTERVAL_NAME);
        // A check runs when the config asks for one every load, when the caller reports an
        // exception, or when more than the interval has passed since the stored time; e.g.
        // interval 1800000 ms and last check 1000000 ms ago skips the check.
        if (mCheckUpdateEvery || isException || System.currentTimeMillis() - mLastCheckVersionInfoTime > mCheckUpdateInterval) {
            checkUpdate();
        } else {
            Timber.i("sync >>> 间隔小于%s秒", mCheckUpdateInterval / 1000);
            completedCallback(false);
        }
    }

    private void checkUpdate() {
        String name = String.format("android-%s-client", mModuleName);
        // Key matches what installUpdate writes via getApkNameNoTime, so after an install the next
        // check sends that APK's md5.
        String md5Key = String.format("rtsrn_%s.apk", AppVersion.getVersionName(mContext));
        String md5Value = WbSharedUtil.getComString(mContext,md5Key);
        Timber.i("checkUpdate >>> appName = %s, md5Key = %s", name, md5Key);
        if (TextUtils.isEmpty(md5Value)) {
            // With no md5 stored for this version, the version name itself is sent as the md5
            // value.
            md5Value = AppVersion.getVersionName(mContext);
        }

        List<RNCodePushDetail> list = new ArrayList<>();
        RNCodePushDetail detail = new RNCodePushDetail();
        detail.setName(name);
        detail.setMd5(md5Value);
        Timber.i("checkUpdate >>> name = %s, md5 = %s", detail.getName(), detail.getMd5());
        list.add(detail);
        apiCheckAndGetReactNativeCode(list);
    }

    private void apiCheckAndGetReactNativeCode(List<RNCodePushDetail> list) {
        WeiBangApi.checkAndGetReactNativeCodeApi(AppVersion.getVersionName(mContext), list, message -> {
            Timber.i("checkAndGetReactNativeCodeApi >>> message = %s", message);
            JSONObject data = JSONUtils.getJSONObject(message, "data");
            JSONArray apps = JSONUtils.getJSONArray(data, "apps");
            // No app in the reply means no update; recording the time here starts the interval
            // gate in sync.
            if (apps == null || apps.length() <= 0) {
                WbSharedUtil.setComLong(mContext,WbSharedUtil.CHECK_TIME_INTERVAL_NAME, System.currentTimeMillis());
                completedCallback(false);
                return;
            }
            // Only the first entry of apps is used.
            JSONObject updatePackage = JSONUtils.getJSONObject(apps, 0);
            dlgUpdate(updatePackage);
        });
    }

    private void dlgUpdate(JSONObject updatePackage) {
        Timber.i("dlgUpdate >>> updatePackage = " + updatePackage);
        if (updatePackage == null) {
            completedCallback(false);
            return;
        }
        Activity activity = (Activity) mContext;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                String sure = mContext.getString(R.string.dlg_sure);
                String cancel = mContext.getString(R.string.dlg_cancel);
                String content;
                boolean isForceupdate = JSONUtils.getInt(updatePackage, "isforceupdate") != 0;
                // A forced update passes an empty cancel label and does not record the check time,
                // so the next sync checks again.
                if (isForceupdate) {
                    content = "当前版本过低，请升级到最新版本！";
                    cancel = "";
                } else {
                    mLastCheckVersionInfoTime = System.currentTimeMillis();
                    WbSharedUtil.setComLong(mContext,WbSharedUtil.CHECK_TIME_INTERVAL_NAME, mLastCheckVersionInfoTime);
                    content = "检测到有新版本是否升级？";
                }
                DialogUtil.dlgConfirmText(activity, mContext.getString(R.string.dlg_title),
                        content,
                        sure,
                        cancel,
                        false,
                        true,
                        v -> downloadUpdate(updatePackage),
                        v -> completedCallback(true));
            });
        }
    }

    private void downloadUpdate(JSONObject updatePackage) {
        final String downloadUrl = JSONUtils.getString(updatePackage, "gzip");
        Timber.i("downloadUpdate >>> downloadUrl = %s", downloadUrl);
        // The cache file takes its name from the URL path, which installUpdate later strips to an
        // md5 key.
        String apkName = FileUtils.getPathName(downloadUrl);
        File apkFile = WBStorageUtils.getIndividualCacheFile(mContext, apkName);
        if (apkFile == null || TextUtils.isEmpty(downloadUrl)) {
            completedCallback(false);
            return;
        }
        mDownloadProgress = 0;
        dlgProgress();
        HttpsClient.getInstance().uiFileDownloadHttpGet(downloadUrl, apkFile, new ProgressCallBack() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // Stays -1 when the total size is unknown, giving a percent of -1.
                double progress = -1;
                if (totalBytes > 0) {
                    progress = currentBytes * 1.0 / totalBytes * 100;
                }
                int percent = (int) progress;
                // Throttles dialog updates: after a report at 1%, the next one comes once percent
                // exceeds 3.
                if (mDownloadProgress == 0 || percent - mDownloadProgress > 2) {
                    Timber.i("onProgress = %s", percent);
                    mDownloadProgress = percent;
                    setProgress((int) totalBytes, percent);
                }
            }

            @Override
            public void onFailure() {
                dismissProgress();
                // Failure keeps the package so the error dialog's retry can restart the same
                // download.
                dlgDownloadApkError(updatePackage);
            }

            @Override
            public void onSuccess() {
                dismissProgress();
                installUpdate(updatePackage, apkFile);
            }
        });
    }

    private void installUpdate(JSONObject updatePackage, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return;
        }

        String name = JSONUtils.getString(updatePackage, "name");
        String md5 = JSONUtils.getString(updatePackage, "md5");
        // Stored under the same key checkUpdate reads, so the server is told this APK's md5 next
        // time.
        String md5Key = getApkNameNoTime(apkFile.getName());
        if (!TextUtils.isEmpty(md5Key)) {
            WbSharedUtil.setComString(mContext,md5Key, md5);
        }
        Timber.i("installUpdate >>> apkFile = %s, md5Key = %s, md5 = %s", apkFile.getAbsolutePath(), md5Key, md5);
        installIntent(apkFile);
        // Saves the package, including its check settings, under its own name; initConfigData
        // reads the entry stored under android-<module>-client.
        WbSharedUtil.setComJson(mContext,name, updatePackage);
        // The app exits right after the installer intent starts.
        MainApplication.exit();
    }

    private void installIntent(File apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", apkFilePath);
        } else {
            contentUri = Uri.fromFile(apkFilePath);
        }
        if (contentUri != null) {
            Timber.i("installIntent >>> contentUri = %s", contentUri);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * Keeps the first two underscore-separated parts: "rtsrn_2.5.0_123.apk" splits into rtsrn,
     * 2.5.0, 123.apk and becomes "rtsrn_2.5.0.apk"; a name without an underscore is returned
     * unchanged.
     */
    private String getApkNameNoTime(String name) {
        Timber.i("getApkNameNoTime >>> enter name = %s", name);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String[] str = name.split("_");
        if (str != null && str.length > 1) {
            name = str[0] + "_" + str[1] + ".apk";
        }
        Timber.i("getApkNameNoTime >>> name = %s", name);
        return name;
    }

    private void dlgProgress() {
        // Built once and reused on retries; max 100 lets the percent be set directly, and a null
        // percent format hides the percent text.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("正在下载");
            mProgressDialog.setMax(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mProgressDialog.setProgressDrawable(mContext.getDrawable(R.drawable.progressbar_bg));
            }
            mProgressDialog.setProgressPercentFormat(null);
        }
        mProgressDialog.show();
    }

    private void setProgress(int max, int progress) {
        // Only the percent is applied; updates are dropped while the dialog is hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(progress);
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void dlgDownloadApkError(JSONObject updatePackage) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                String content = mContext.getString(R.string.dlg_loadbundle_error);
                String sure = mContext.getString(R.string.dlg_retry);
                String cancel = mContext.getString(R.string.dlg_cancel);
                DialogUtil.dlgConfirmText(activity, mContext.getString(R.string.dlg_title),
                        content,
                        sure,
                        cancel,
                        false,
                        true,
                        v -> downloadUpdate(updatePackage),
                        v -> {
                            // Cancelling after a failed forced download exits the app instead of
                            // continuing with the old version.
                            boolean isForceupdate = JSONUtils.getInt(updatePackage, "isforceupdate") != 0;
                            if (isForceupdate) {
                                MainApplication.exit();
                            } else {
                                completedCallback(true);
                            }
                        });
            });
        }
    }

    /**
     * Null-safe; isUpdate is whatever the path chose, e.g. true when the user cancels a dialog.
     */
    private void completedCallback(boolean isUpdate) {
        Timber.i("completedCallback >>> ");
        if (mApkUpdateCallback != null) {
            mApkUpdateCallback.onCompleted(isUpdate);
        }
    }

    public interface ApkUpdateCallback {
        void onCompleted(boolean isUpdate);
    }
}
