/*
 * Base screen that gives each activity a back handler that finishes it, plus a short toast helper.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.view.View;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class XCZBaseFragmentActivity extends Activity {
    /** Bound by the layouts' back view (android:onClick). */
    public void onComeBackForFinish(View view) {
        // Layouts bind to this by name, so the public one-View signature must stay as it is.
        finish();
    }

    protected void showToastInfo(String info) {
        ToastUtils.shortShowToast(info);
    }
}
