/*
 * Static helpers that send messages to android.util.Log at info, debug or error level under one
 * fixed tag.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.util.Log;

/**
 * Logging wrapper with the app's fixed tag.
 */
public class AppLog {
    static final String TAG = "aepp";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
