package com.calnovan.codepush;

import com.facebook.react.ReactInstanceManager;

/**
 * Gives CodePush the instance manager that runs the app.
 */
public interface ReactInstanceHolder {
    ReactInstanceManager getReactInstanceManager();
}
