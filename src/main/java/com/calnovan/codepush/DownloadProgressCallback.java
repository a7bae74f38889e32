package com.calnovan.codepush;

/**
 * Told when a package download has been unpacked and is ready to install (progress null), or
 * when the download or its unpacking failed (progress is the exception).
 */
public interface DownloadProgressCallback {
    void call(Object progress);
}
