/*
 * Reports upload progress and the final success or failure of a request.
 */
package com.calnovan.api.https;

/**
 * desc : 进度回调
 */
public interface ProgressCallBack {

    /** 进度回调 */
    public void onProgress(long bytesWritten, long totalSize);

    public void onSuccess();

    public void onFailure();
}
