package com.calnovan.codepush;

/**
 * Told when a package download has been unpacked and is ready to install (error null), or
 * when the download or its unpacking failed (error is the exception).
 */
public interface DownloadProgressCallback {
    void call(Object error);
}
