package com.calnovan.api.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calnovan.MainApplication;
import com.calnovan.common.WBSSLSocketFactory;
import com.calnovan.utils.SSLCertUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import timber.log.Timber;

/**
 * Holds the app's AsyncHttpClient. Its https requests go through WBSSLSocketFactory with the
 * certificate SSLCertUtil verifies, so only that certificate is trusted; with none verified https
 * is refused.
 */
public class HttpsClient {
    private static HttpsClient sInstance;
    private final AsyncHttpClient mAsyncHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpsClient() {
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setSSLSocketFactory(WBSSLSocketFactory.getSocketFactory(SSLCertUtil.getInputStreamOfCert(getContext())));
    }

    public static synchronized HttpsClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpsClient();
        }
        return sInstance;
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return mAsyncHttpClient;
    }

    /** The running application. */
    public Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * Downloads url into file; progress, then onSuccess or onFailure, arrive on the main thread.
     */
    public void uiFileDownloadHttpGet(String url, File file, ProgressCallBack callBack) {
        Timber.i("uiFileDownloadHttpGet >>> url = %s, file = %s", url, file);
        mAsyncHttpClient.get(url, new FileAsyncHttpResponseHandler(file, false, false, true) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                mMainHandler.post(() -> callBack.onProgress(bytesWritten, totalSize));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                mMainHandler.post(callBack::onSuccess);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                Timber.i("uiFileDownloadHttpGet onFailure >>> statusCode = %s, throwable = %s", statusCode, throwable);
                mMainHandler.post(callBack::onFailure);
            }
        });
    }
}
