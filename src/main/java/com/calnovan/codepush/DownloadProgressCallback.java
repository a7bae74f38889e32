package com.calnovan.codepush;

/**
 * Told when a package download has been unpacked and is ready to install.
 */
public interface DownloadProgressCallback {
    void call(Object progress);
}
