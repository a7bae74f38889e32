// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds one ReactInstanceManager built
// from getPackages() and getJSBundleFile() ("assets://name" gives an asset loader, anything else a file
// loader).
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JSBundleLoader;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /** The instance manager, created on first call. */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    /** Destroys the instance manager; the next getReactInstanceManager builds a new one. */
    public void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    protected ReactInstanceManager createReactInstanceManager() {
        String jsBundleFile = getJSBundleFile();
        // This stub loads no bundle for a null file, unlike React Native, which falls back to the
        // bundled asset.
        JSBundleLoader bundleLoader = null;
        if (jsBundleFile != null) {
            bundleLoader = jsBundleFile.startsWith("assets://")
                    ? JSBundleLoader.createAssetLoader(mApplication, jsBundleFile, true)
                    : JSBundleLoader.createFileLoader(jsBundleFile);
        }
        return new ReactInstanceManager(mApplication, getPackages(), bundleLoader);
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /** The bundle to load: a file path or "assets://name"; null loads none. */
    protected String getJSBundleFile() {
        return null;
    }

    /** The JS entry module name; only a development server would use it. */
    protected String getJSMainModuleName() {
        return "index";
    }
}
