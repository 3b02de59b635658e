package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's entry point (the push service is not served): starting work only
 * logs the request, no push connection is made.
 */
public class PushManager {

    /**
     * Only logs, unlike the SDK, which starts its push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "push stand-in: startWork(" + loginType + ") for " + context.getPackageName());
    }
}
