/*
 * Stores boolean flags in one private preferences file, looked up again through the given context
 * on every call.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedParametersService {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("xichuangzhu", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        // A key that was never saved reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk later.
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
