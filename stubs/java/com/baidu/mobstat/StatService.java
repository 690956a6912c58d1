package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's analytics entry point: keeps the flags it is given and logs them; it sends
 * nothing (the served jar lacks autoTrace; see README).
 */
public class StatService {

    private static final String TAG = "StatService";

    private static boolean authorizedState;
    private static boolean autoTrace;

    public static void setAuthorizedState(Context context, boolean authorized) {
        authorizedState = authorized;
        Log.d(TAG, "setAuthorizedState " + authorized);
    }

    public static void autoTrace(Context context) {
        autoTrace = true;
        Log.d(TAG, "autoTrace on, authorized " + authorizedState);
    }
}
