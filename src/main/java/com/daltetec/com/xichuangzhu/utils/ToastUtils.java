/*
 * Shows short or long toasts through the application context, so XichuangzhuApplication.onCreate
 * must have run first; callers need no activity.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.widget.Toast;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public class ToastUtils {
    public static void shortShowToast(String msg) {
        Toast.makeText(XichuangzhuApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void longShowToast(String msg) {
        Toast.makeText(XichuangzhuApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
