/*
 * Progress dialog with a fixed loading text; it cannot be cancelled, so only its owner's dismiss
 * closes it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(false);
    }
}
