package com.calnovan.api;

import org.json.JSONObject;

/**
 * Receives the server's JSON answer, or CommonResponse's local error response when the request failed.
 */
public interface DataCallBack {
    void responseData(JSONObject message);
}
