// Stand-in for the maker's com.utility.DebugLog (written from its callers): logs a message, or a
// Throwable with its stack trace, to logcat.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logd(Object message) {
        Log.d(TAG, text(message));
    }

    public static void loge(Object message) {
        Log.e(TAG, text(message));
    }

    private static String text(Object message) {
        return message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
    }
}
