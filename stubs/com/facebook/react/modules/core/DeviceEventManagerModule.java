// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: holds the
// device event emitter type. No JS runs here, so emitted events go to the listeners attached with
// ReactContext.addDeviceEventListener.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** The JS module that receives device events; get it from ReactContext.getJSModule. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    /** Receives every event emitted to JS through a context's {@link RCTDeviceEventEmitter}. */
    public interface DeviceEventListener {
        void onEvent(String eventName, Object data);
    }
}
