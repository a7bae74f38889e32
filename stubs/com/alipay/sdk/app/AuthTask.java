// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask, part of a billing service that is not served
// here. No Alipay app or server is reached: authV2 gives the answer the user gave, which is the
// user-cancelled status 6001 unless a test's own call to answerNext sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> sNextAnswer;

    public AuthTask(Activity activity) {
    }

    /** Sets the answer (resultStatus, result, memo) of the next authV2 call only. */
    public static synchronized void answerNext(String resultStatus, String result, String memo) {
        sNextAnswer = new HashMap<>();
        sNextAnswer.put("resultStatus", resultStatus);
        sNextAnswer.put("result", result);
        sNextAnswer.put("memo", memo);
    }

    /** Authorizes with the signed auth info string; blocks like the SDK, so it is called off the main thread. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // authInfo and isShowLoading are ignored in this stub; the Alipay SDK sends the request to
        // Alipay.
        synchronized (AuthTask.class) {
            if (sNextAnswer == null) {
                answerNext("6001", "", "用户中途取消");
            }
            Map<String, String> answer = sNextAnswer;
            sNextAnswer = null;
            return answer;
        }
    }
}
