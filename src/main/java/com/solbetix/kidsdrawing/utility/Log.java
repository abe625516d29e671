/*
 * Sends info and error messages to the Android log under one fixed tag, so the app's output can be
 * filtered together.
 */
package com.solbetix.kidsdrawing.utility;

public class Log {
    private static final String TAG = "KidsDrawing";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, msg, tr);
    }
}
