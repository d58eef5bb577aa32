/*
 * Logs under the one tag "velleto" at info, debug or error level; String.valueOf turns a null
 * message into the text "null".
 */
package com.velleto.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "velleto";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
