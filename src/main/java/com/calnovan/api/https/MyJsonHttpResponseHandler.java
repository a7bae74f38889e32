/*
 * Sends a JSON POST through a loopj AsyncHttpClient. The URL, body, token, uid and callbacks are
 * gathered with chained Builder setters, and execute() then sends the request. execute() stops
 * early on an empty URL or no network, posting a local error to DataCallBack and returning null.
 * Otherwise it adds the token and uid headers, encodes the body as UTF-8 and posts it. On success
 * the JSON goes to DataCallBack and ProgressCallBack is told. Either failure kind posts a local
 * error, tells ProgressCallBack, and calls onCertException when the error message contains "cert".
 */
package com.calnovan.api.https;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.calnovan.api.DataCallBack;
import com.calnovan.utils.NetworkUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds only the Builder, with no instance state of its own, so each request is built by chaining
 * setters and calling execute().
 */
final public class MyJsonHttpResponseHandler {
    public static final String TAG = "MyJsonHttpResponseHandler";

    // 必要的参数需要写在Builder里面
    public static class Builder {
        private Context mContext;
        /**
         * Defaults to empty so that execute() treats a URL that was never set as an error instead
         * of posting it.
         */
        private String mURL = "";
        /**
         * When left null, execute() posts with no body and skips the export timeout check.
         */
        private JSONObject mParamJson = null;
        /**
         * Empty by default; the token and uid headers are still sent, with empty values, when
         * nothing is set.
         */
        private String mAccessToken = "";
        private String mMyUid = "";
        private DataCallBack mDataCallBack;
        private HttpsClientCallback mHttpsClientCallback;
        private ProgressCallBack mProgressCallBack;
        /**
         * Must be set before execute(), which calls post() on it and may change its timeout for
         * export URLs.
         */
        private AsyncHttpClient mAsyncHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setAsyncHttpClient(AsyncHttpClient asyncHttpClient) {
            this.mAsyncHttpClient = asyncHttpClient;
            return this;
        }

        public Builder setUrl(String url) {
            this.mURL = url;
            return this;
        }

        public Builder setParamJson(JSONObject paramJson) {
            this.mParamJson = paramJson;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.mAccessToken = accessToken;
            return this;
        }

        public Builder setUid(String uid) {
            this.mMyUid = uid;
            return this;
        }

        public Builder setProgressCallBack(ProgressCallBack progressCallBack) {
            mProgressCallBack = progressCallBack;
            return this;
        }

        public Builder setDataCallBack(DataCallBack dataCallBack) {
            this.mDataCallBack = dataCallBack;
            return this;
        }

        public Builder setHttpsClientCallback(HttpsClientCallback clientCallback) {
            this.mHttpsClientCallback = clientCallback;
            return this;
        }

        /**
         * Returns the library's RequestHandle, or null when the URL is empty or no network is
         * available. Both early exits first post a local error to the data callback, so the caller
         * also hears of the failure through DataCallBack.
         */
        public RequestHandle execute() {
            if (TextUtils.isEmpty(mURL)) {
                CommonResponse.postLocalErrorResponse(mDataCallBack);
                Timber.d("execute >>> the params has null value, return.");
                return null;
            }
            if (!NetworkUtil.isNetworkAvailable(mContext)) { // 无网络
                CommonResponse.postLocalErrorResponse(mDataCallBack);
                Timber.i("execute >>> no Network, return");
                return null;
            }

            Timber.i(String.format("execute >>> url = %s, params = %s", mURL, mParamJson));

            // 准备请求头
            List<Header> headers = new ArrayList<>();
            headers.add(new BasicHeader("x-access-token", mAccessToken));
            headers.add(new BasicHeader("my-uid", mMyUid));
            // The uid goes out under both the hyphen and the underscore header name, with the same
            // value.
            headers.add(new BasicHeader("my_uid", mMyUid));

            // Stays null when there are no params, so the POST carries no body but still declares
            // application/json.
            StringEntity entity = null;
            if (mParamJson != null) {
                String data = mParamJson.toString();
                entity = new StringEntity(data, "UTF-8");
                // Example: a URL ending in "/report/export" with a non-null body sets the client's
                // timeout to 30 * 1000 = 30000 ms. A matching URL with no body keeps the current
                // timeout, because this check sits inside the params branch.
                if (mURL.contains("export") || mURL.contains("to_excel")) { // 数据导出时超时设置为30s
                    mAsyncHttpClient.setTimeout(30 * 1000);
                }
            }

            Header[] headersTmp = headers.toArray(new Header[headers.size()]);
            // Progress and certificate callbacks are optional and checked for null before each
            // use.
            RequestHandle requestHandle = mAsyncHttpClient.post(mContext, mURL, headersTmp, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Timber.i("onSuccess >>> statusCode = " + statusCode);
                    if (mDataCallBack != null) {
                        mDataCallBack.responseData(response);
                    }
                    if (mProgressCallBack != null) {
                        mProgressCallBack.onSuccess();
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (mProgressCallBack != null) {
                        mProgressCallBack.onProgress(bytesWritten, totalSize);
                    }
                }

                // Handles failures whose body arrives as plain text; that text is only logged.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Timber.i("onFailure >>> statusCode = " + statusCode + ", responseString = " + responseString);
                    CommonResponse.postLocalErrorResponse(mDataCallBack);
                    if (mProgressCallBack != null) {
                        mProgressCallBack.onFailure();
                    }
                    if (throwable != null) {
                        String message = throwable.getMessage();
                        if (message != null) {
                            Timber.i(String.format("onFailure >>>  throwable = %s", throwable.getMessage()));
                            // Any message containing "cert", such as one about a certificate path,
                            // calls onCertException in addition to the error already posted above.
                            if (message.contains("cert")) {
                                if (mHttpsClientCallback != null) {
                                    mHttpsClientCallback.onCertException();
                                }
                            }
                        }
                    }
                }

                // Handles failures whose body parsed as JSON, reporting in the same order: local
                // error first, then progress failure, then the certificate check.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    CommonResponse.postLocalErrorResponse(mDataCallBack);
                    if (mProgressCallBack != null) {
                        mProgressCallBack.onFailure();
                    }
                    Timber.i("onFailure >>> statusCode = %s, errorResponse = %s", statusCode, errorResponse);
                    if (throwable != null) {
                        String message = throwable.getMessage();
                        if (message != null) {
                            Timber.i(String.format("onFailure >>>  throwable = %s", throwable.getMessage()));
                            if (message.contains("cert")) {
                                if (mHttpsClientCallback != null) {
                                    mHttpsClientCallback.onCertException();
                                }
                            }
                        }
                    }
                }
            });

            return requestHandle;
        }
    }

}
