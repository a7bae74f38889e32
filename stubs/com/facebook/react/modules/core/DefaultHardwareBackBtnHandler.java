// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler.
package com.facebook.react.modules.core;

/** What back does when JS does not handle it; this host runs no JS, so back always ends here. */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
