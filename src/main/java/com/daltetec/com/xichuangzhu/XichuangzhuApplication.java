/*
 * Keeps the application context in a static field so helpers such as ToastUtils can reach it
 * without an activity, and collects the activities handed to setAcList.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class XichuangzhuApplication extends Application {
    private static Context context;
    private static final List<Activity> acList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts; getContext returns null until then.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAcList(Activity activity) {
        acList.add(activity);
    }
}
