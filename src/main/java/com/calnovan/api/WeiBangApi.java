package com.calnovan.api;

import com.calnovan.api.https.HttpsClient;
import com.calnovan.api.https.MyJsonHttpResponseHandler;
import com.calnovan.utils.JSONUtils;
import com.calnovan.vo.RNCodePushDetail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls of the main server.
 */
public class WeiBangApi {
    private static final String CHECK_AND_GET_RN_CODE_PATH = "/api/checkAndGetReactNativeCode";

    /**
     * Sends {"version": version, "apps": [{"name", "md5"}, ...]}; the server answers
     * {"data": {"apps": [...]}} listing the apps that have another release.
     */
    public static void checkAndGetReactNativeCodeApi(String version, List<RNCodePushDetail> list, DataCallBack dataCallBack) {
        JSONArray apps = new JSONArray();
        for (RNCodePushDetail detail : list) {
            JSONObject app = new JSONObject();
            JSONUtils.putKeyAndValue(app, "name", detail.getName());
            JSONUtils.putKeyAndValue(app, "md5", detail.getMd5());
            apps.put(app);
        }
        JSONObject param = new JSONObject();
        JSONUtils.putKeyAndValue(param, "version", version);
        JSONUtils.putKeyAndValue(param, "apps", apps);

        HttpsClient client = HttpsClient.getInstance();
        new MyJsonHttpResponseHandler.Builder(client.getContext())
                .setAsyncHttpClient(client.getAsyncHttpClient())
                .setUrl(ConnectConf.getMainUrl() + CHECK_AND_GET_RN_CODE_PATH)
                .setParamJson(param)
                .setDataCallBack(dataCallBack)
                .execute();
    }
}
