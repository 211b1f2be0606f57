/*
 * Thin wrapper over android.util.Log; every call uses the fixed tag except the two-argument i,
 * which takes its own tag.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.util.Log;

public class L {
    private static final String TAG = "xichuangzhu";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
