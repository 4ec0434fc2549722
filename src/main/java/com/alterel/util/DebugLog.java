/*
 * Both methods write at debug level through Log.d, so their output is identical.
 */
package com.alterel.util;

import android.util.Log;

/**
 * Debug output to logcat. trace is used for timing traces, log for the tagged area logs of
 * AppLog.
 */
public class DebugLog {
    public static void trace(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
