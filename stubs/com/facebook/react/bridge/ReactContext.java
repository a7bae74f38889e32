// Stand-in for React Native's com.facebook.react.bridge.ReactContext: a Context that holds the native
// modules of one React instance, the activity the host is resumed in, the activity event listeners,
// and the bundle the instance was started from. No JS runs; events emitted to JS go to listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventManagerModule.DeviceEventListener> mDeviceEventListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter = (eventName, data) -> {
        for (DeviceEventManagerModule.DeviceEventListener listener : mDeviceEventListeners) {
            listener.onEvent(eventName, data);
        }
    };
    /**
     * A strong reference here; React Native's context holds the current activity only weakly.
     */
    private Activity mCurrentActivity;
    private String mSourceURL;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the instance manager once it has created the modules for the given bundle. */
    public void initialize(String sourceURL, Collection<NativeModule> nativeModules) {
        mSourceURL = sourceURL;
        mNativeModules.addAll(nativeModules);
    }

    /** The source URL (asset url or file path) of the bundle this context was started from. */
    public String getSourceURL() {
        return mSourceURL;
    }

    /** The first created module that is an instance of the given class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /** Only the device event emitter exists here; it hands each event to the attached listeners. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mDeviceEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " in this host");
    }

    /** Attaches a listener that receives every event emitted to JS from this context. */
    public void addDeviceEventListener(DeviceEventManagerModule.DeviceEventListener listener) {
        mDeviceEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Only stores the activity; React Native's context also calls its lifecycle event listeners
     * here.
     */
    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
