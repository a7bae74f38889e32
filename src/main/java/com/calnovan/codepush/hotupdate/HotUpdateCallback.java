/*
 * Receives whether a hot update check ended with an update to apply.
 */
package com.calnovan.codepush.hotupdate;

/**
 * RN 热更新回调
 **/

public interface HotUpdateCallback {
    void onComplete(boolean isUpdate);
}
