// Stand-in for React Native's com.facebook.react.bridge.JSBundleLoader: no JS runs here, so a loader
// only records which bundle it would load.
package com.facebook.react.bridge;

import android.content.Context;

public class JSBundleLoader {

    private final String mSourceUrl;

    private JSBundleLoader(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    /** A loader for a bundle in the APK's assets, named as "assets://name". */
    public static JSBundleLoader createAssetLoader(Context context, String assetUrl, boolean loadSynchronously) {
        // Context and loadSynchronously go unused here, unlike React Native's loader, which reads
        // the asset with them.
        return new JSBundleLoader(assetUrl);
    }

    /** A loader for a bundle file on disk. */
    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader(fileName);
    }

    /** The asset url or file path given to the factory. */
    public String getSourceUrl() {
        return mSourceUrl;
    }
}
