package com.calnovan;

import android.app.Application;

import com.calnovan.codepush.CodePush;
import com.calnovan.react.bridge.AppReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

    private static MainApplication sInstance;
    /** One React host per JS bundle file, each created on first request. */
    private final Map<String, ReactNativeHost> mReactNativeHosts = new HashMap<>();

    public MainApplication() {
        sInstance = this;
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    /** The host that runs the given bundle file (a path or "assets://name") with the app's packages and CodePush. */
    public ReactNativeHost getReactNativeHost(String jsBundleFile) {
        ReactNativeHost host = mReactNativeHosts.get(jsBundleFile);
        if (host == null) {
            host = new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // CodePush's module name is the bundle name RNHotUpdate installs updates under.
                    return Arrays.asList(new AppReactPackage(), new CodePush(MainApplication.this, "ANDROID-rtsschool"));
                }

                @Override
                protected String getJSBundleFile() {
                    return jsBundleFile;
                }
            };
            mReactNativeHosts.put(jsBundleFile, host);
        }
        return host;
    }
}
