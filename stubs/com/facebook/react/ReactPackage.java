// Stand-in for React Native's com.facebook.react.ReactPackage (React Native cannot run on a JVM).
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** A set of native modules (and view managers) handed to the host. */
public interface ReactPackage {

    /** Called by {@link ReactInstanceManager} each time it creates a React context. */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
