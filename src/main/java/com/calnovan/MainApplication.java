package com.calnovan;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Process;

import com.calnovan.codepush.CodePush;
import com.calnovan.common.ReleaseTree;
import com.calnovan.react.bridge.AppReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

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

    /** The app's created and not yet destroyed activities, finished by exit(). */
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        plantTimber();
        trackActivities();
    }

    /** Debuggable builds log through Timber's DebugTree, release builds through the silent ReleaseTree. */
    private void plantTimber() {
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new ReleaseTree());
        }
    }

    private void trackActivities() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    /**
     * Finishes every activity of the app, then ends the app's process (without System.exit).
     */
    public static void exit() {
        for (Activity activity : new ArrayList<>(sInstance.mActivities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
