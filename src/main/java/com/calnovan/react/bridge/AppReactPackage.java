/*
 * Registers the app's native bridge modules with React. The host calls createNativeModules with
 * its React context, and each module is built with that context; the package offers no custom
 * views.
 */
package com.calnovan.react.bridge;

import com.calnovan.react.bridge.baidumap.modules.BaiduMapInitializerModule;
import com.calnovan.react.bridge.baidumap.modules.BaiduMapRouteSearchModule;
import com.calnovan.react.bridge.baidumap.modules.OpenMapNavModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own package: hands every bridge module to the React host.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list and new module instances, so modules are not shared between
        // contexts.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNFilePickerModule(reactContext));
        modules.add(new RNSMSPickerModule(reactContext));
        modules.add(new RNShareModule(reactContext));
        modules.add(new RNPushClientModule(reactContext));
        modules.add(new RNImagePickerModule(reactContext));
        modules.add(new RNPaymentModule(reactContext));
        // The map modules come from the baidumap package; the list order sets no dependency
        // between modules.
        modules.add(new BaiduMapInitializerModule(reactContext));
        modules.add(new BaiduMapRouteSearchModule(reactContext));
        modules.add(new OpenMapNavModule(reactContext));
        modules.add(new RNCheckUpdateModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers, because this package adds native modules only and no native UI
        // components.
        return Collections.emptyList();
    }
}
