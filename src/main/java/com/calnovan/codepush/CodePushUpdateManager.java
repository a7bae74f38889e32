/*
 * Keeps downloaded bundle updates on disk under the base directory plus module name. A status
 * file, codepush.json, records the current package's hash under "currentPackage", and each package
 * lives in a folder named by its md5 hash with an app.json holding its metadata, including the
 * bundle's relative "bundlePath". downloadPackage fetches the "gzip" URL, unpacks it into the hash
 * folder, writes app.json and reports the outcome through the callback. installPackage then points
 * the status file at the new hash and deletes the previous package folder.
 * getCurrentPackageBundlePath combines the status file and app.json so CodePush can locate the
 * bundle.
 */
package com.calnovan.codepush;

import android.text.TextUtils;

import com.calnovan.api.https.HttpsClient;
import com.calnovan.api.https.ProgressCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import timber.log.Timber;

public class CodePushUpdateManager {

    private String mDocumentsDirectory;
    /**
     * Part of every path; downloadPackage and installPackage reassign it from the package's
     * "name", so later paths follow the last package handled.
     */
    private String mModuleName = "";

    public CodePushUpdateManager(String documentsDirectory, String moduleName) {
        mModuleName = moduleName;
        Timber.i("CodePushUpdateManager >>> documentsDirectory = %s", documentsDirectory);
        mDocumentsDirectory = documentsDirectory;
    }

    private String getDocumentsDirectory() {
        return mDocumentsDirectory;
    }

    /**
     * With base "/cache/CodePush" and module "home" this yields "/cache/CodePush/home"; an empty
     * or null module leaves the base unchanged.
     */
    private String getCodePushPath() {
        String codePushPath = getDocumentsDirectory();
        if (!TextUtils.isEmpty(mModuleName)) {
            codePushPath = CodePushUtils.appendPathComponent(codePushPath, mModuleName);
        }
        return codePushPath;
    }

    private String getDownloadFilePath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "download.zip");
    }

    private String getUnzippedFolderPath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "unzipped");
    }

    private String getStatusFilePath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "codepush.json");
    }

    /**
     * 获取当前程序信息
     */
    public JSONObject getCurrentPackageInfo() {
        String statusFilePath = getStatusFilePath();
        // A missing status file yields an empty object, whose "currentPackage" lookup gives null,
        // meaning no update is installed.
        if (!FileUtils.fileAtPathExists(statusFilePath)) {
            return new JSONObject();
        }

        try {
            return CodePushUtils.getJsonObjectFromFile(statusFilePath);
        } catch (IOException e) {
            throw new CodePushUnknownException("Error getting current package info", e);
        }
    }

    /**
     * 更新当前程序信息
     */
    public void updateCurrentPackageInfo(JSONObject packageInfo) {
        String statusFilePath = getStatusFilePath();
        try {
            CodePushUtils.writeJsonToFile(packageInfo, statusFilePath);
        } catch (IOException e) {
            throw new CodePushUnknownException("Error updating current package info", e);
        }
    }

    /**
     * 获取当前程序文件夹路径
     */
    public String getCurrentPackageFolderPath() {
        // The hash stored in the status file doubles as the package's folder name.
        String packageHash = getCurrentPackageInfo().optString("currentPackage", null);
        if (packageHash == null) {
            return null;
        }

        return getPackageFolderPath(packageHash);
    }

    /**
     * app jsbundle 名字 及路径
     */
    public String getCurrentPackageBundlePath(String bundleFileName) {
        // A path is returned only when both the status file and the package's app.json are
        // present.
        String packageFolder = getCurrentPackageFolderPath();
        if (packageFolder == null) {
            return null;
        }

        JSONObject currentPackage = getCurrentPackage();
        if (currentPackage == null) {
            return null;
        }

        // With folder ".../home/abc" and bundlePath "sub/index.home.bundle" the result is
        // ".../home/abc/sub/index.home.bundle"; without bundlePath the bundle is assumed at the
        // folder root.
        String relativeBundlePath = currentPackage.optString("bundlePath", null);
        if (relativeBundlePath == null) {
            return CodePushUtils.appendPathComponent(packageFolder, bundleFileName);
        } else {
            return CodePushUtils.appendPathComponent(packageFolder, relativeBundlePath);
        }
    }


    public String getPackageFolderPath(String packageHash) {
        return CodePushUtils.appendPathComponent(getCodePushPath(), packageHash);
    }

    public String getCurrentPackageHash() {
        return getCurrentPackageInfo().optString("currentPackage", null);
    }

    /**
     * An IOException while reading app.json yields null, which callers treat as "no package".
     */
    public JSONObject getPackage(String packageHash) {
        String folderPath = getPackageFolderPath(packageHash);
        String packageFilePath = CodePushUtils.appendPathComponent(folderPath, "app.json");
        try {
            return CodePushUtils.getJsonObjectFromFile(packageFilePath);
        } catch (IOException e) {
            // A missing package file isn't necessarily an error.
            return null;
        }
    }

    public JSONObject getCurrentPackage() {
        String packageHash = getCurrentPackageHash();
        if (packageHash == null) {
            return null;
        }

        return getPackage(packageHash);
    }

    public void downloadPackage(JSONObject updatePackage, DownloadProgressCallback progressCallback) throws IOException {
        // A missing "name" makes the module null, so paths drop the module segment and the
        // expected bundle name becomes "index.null.bundle".
        mModuleName = updatePackage.optString("name", null);
        String expectedBundleFileName = String.format("index.%s.bundle", mModuleName);
        // The md5 names the package folder, the same key CodePush.getPackageFolder uses.
        String packageHash = updatePackage.optString("md5", null);
        String newUpdateFolderPath = getPackageFolderPath(packageHash);
        String newUpdateMetadataPath = CodePushUtils.appendPathComponent(newUpdateFolderPath, "app.json");
        // Cleared first so the copied contents are not mixed with files from an earlier attempt.
        if (FileUtils.fileAtPathExists(newUpdateFolderPath)) {
            // Remove any stale data left in the target package folder.
            FileUtils.deleteDirectoryAtPath(newUpdateFolderPath);
        }

        String downloadUrlString = updatePackage.optString("gzip", null);
        File codePushFolder = new File(getCodePushPath());
        codePushFolder.mkdirs();
        final File downloadFile = new File(codePushFolder, "download.zip");
        // The outcome reaches the caller only through progressCallback, from onFailure or
        // onSuccess, never through this method's return.
        HttpsClient.getInstance().uiFileDownloadHttpGet(downloadUrlString, downloadFile, new ProgressCallBack() {
            @Override
            public void onProgress(long currentLength, long total) {
                // For 512 of 2048 bytes this gives 25.0, logged as 25; an unknown or zero total
                // logs -1.
                double percent = -1;
                if (total > 0) {
                    percent = (1.0 * currentLength) / total * 100;
                }
                int progress = (int) percent;
                Timber.i("onProgress = %s", progress);
            }

            @Override
            public void onFailure() {
                Timber.i("onFailure ");
                if (progressCallback != null)
                    progressCallback.call(new IOException("Download failed: " + downloadUrlString));
            }

            @Override
            public void onSuccess() {
                Timber.i("onSuccess ");

                try {
                    // The archive is unpacked into a shared "unzipped" staging folder, the zip is
                    // removed, and the contents are copied into the hash folder before staging is
                    // deleted.
                    String unzippedFolderPath = getUnzippedFolderPath();
                    FileUtils.unzipFile(downloadFile, unzippedFolderPath);
                    FileUtils.deleteFileOrFolderSilently(downloadFile);

                    FileUtils.copyDirectoryContents(unzippedFolderPath, newUpdateFolderPath);
                    FileUtils.deleteFileAtPathSilently(unzippedFolderPath);

                    // The search must follow the copy because it scans the hash folder, returning
                    // a path relative to it.
                    String relativeBundlePath = CodePushUpdateUtils.findJSBundleInUpdateContents(newUpdateFolderPath, expectedBundleFileName);
                    if (relativeBundlePath == null) {
                        throw new CodePushInvalidUpdateException("Update is invalid - A JS bundle file named \"" + expectedBundleFileName + "\" could not be found within the downloaded contents. Please check that you are releasing your CodePush updates using the exact same JS bundle file name that was shipped with your app's binary.");
                    }

                    if (FileUtils.fileAtPathExists(newUpdateMetadataPath)) {
                        // This removes the old metadata, if it existed.
                        new File(newUpdateMetadataPath).delete();
                    }

                    // updatePackage itself is modified and saved as app.json, so bundlePath lets
                    // getCurrentPackageBundlePath find a bundle stored in a subfolder.
                    CodePushUtils.setJSONValueForKey(updatePackage, "bundlePath", relativeBundlePath);
                    CodePushUtils.writeJsonToFile(updatePackage, newUpdateMetadataPath);

                    // A null error signals success.
                    if (progressCallback != null)
                        progressCallback.call(null);
                } catch (IOException | CodePushInvalidUpdateException e) {
                    e.printStackTrace();
                    // Deleting the whole hash folder means getPackage later returns null for this
                    // hash instead of reading partial contents.
                    FileUtils.deleteDirectoryAtPath(newUpdateFolderPath);
                    if (progressCallback != null)
                        progressCallback.call(e);
                }

            }
        });
    }

    /**
     * Switches the status file to the package's md5, doing nothing if that hash is already
     * current.
     */
    public void installPackage(JSONObject updatePackage) {
        mModuleName = updatePackage.optString("name", null);
        String packageHash = updatePackage.optString("md5", null);
        JSONObject currentPackageInfo = getCurrentPackageInfo();

        String currentPackageHash = currentPackageInfo.optString("currentPackage", null);
        if (packageHash != null && packageHash.equals(currentPackageHash)) {
            // The current package is already the one being installed, so we should no-op.
            return;
        }

        // Resolved after mModuleName was reassigned above, so the old folder is looked up under
        // the new package's name.
        String currentPackageFolderPath = getCurrentPackageFolderPath();
        if (currentPackageFolderPath != null) {
            FileUtils.deleteDirectoryAtPath(currentPackageFolderPath);
        }

        // Only "currentPackage" changes; any other keys already in the status file are written
        // back unchanged.
        CodePushUtils.setJSONValueForKey(currentPackageInfo, "currentPackage", packageHash);
        updateCurrentPackageInfo(currentPackageInfo);
    }

    public void clearUpdates() {
        // Removes the status file along with every package folder, so lookups return null and
        // CodePush falls back to the asset bundle.
        FileUtils.deleteDirectoryAtPath(getCodePushPath());
    }
}
