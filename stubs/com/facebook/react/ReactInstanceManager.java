// Stand-in for React Native's com.facebook.react.ReactInstanceManager. No JS runs here: creating a React
// context builds a ReactApplicationContext, creates the native modules of every package and records the
// bundle loader it used. The loader sits in the private field mBundleLoader (swapped by reflection in the
// app), so a swap takes effect on the next recreateReactContextInBackground.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private JSBundleLoader mBundleLoader;
    private ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, JSBundleLoader bundleLoader) {
        mApplicationContext = applicationContext;
        mPackages = new ArrayList<>(packages);
        mBundleLoader = bundleLoader;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /** Creates the first React context, on the calling thread. */
    public void createReactContextInBackground() {
        // This stub runs on the calling thread and allows repeat calls. React Native builds the
        // context on a background thread and asserts this is called only once.
        mHasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /** Replaces the current React context with a new one built from the current bundle loader. */
    public void recreateReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                String name = module.getName();
                if (modules.containsKey(name) && !module.canOverrideExistingModule()) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + modules.get(name).getClass().getSimpleName()
                            + " for module name " + name);
                }
                modules.put(name, module);
            }
        }
        reactContext.initialize(mBundleLoader != null ? mBundleLoader.getSourceUrl() : null, modules.values());
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    /** The context of the last create/recreate, or null before the first. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // Unlike React Native, this stub sends no onHostPause to the React context and keeps the
        // current activity.
        mDefaultBackButtonImpl = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    /** No JS handles back here, so it goes straight to the default handler of the resumed host. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }

    /** Window focus goes to JS views in React Native; there are none here. */
    public void onWindowFocusChange(boolean hasFocus) {
    }

    /** This host has no developer support menu, so there is no dialog to show. */
    public void showDevOptionsDialog() {
    }

    /** Drops the current context; a later create starts afresh. */
    public void destroy() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
    }
}
