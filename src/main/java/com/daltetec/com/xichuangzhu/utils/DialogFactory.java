/*
 * Shows a one-button hint dialog, which the login, SMS and card screens use to display errors.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class DialogFactory {
    public static void hintDialog(Context context, String hint) {
        hintDialog(context, hint, null);
    }

    /** A message with an OK button; OK closes it, then runs the listener if there is one. */
    public static void hintDialog(Context context, String hint, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(hint).setPositiveButton("确定", null).show();
        // The button exists only after show(). Replacing its listener takes over the automatic
        // dismiss, so the code dismisses explicitly before the callback, which receives the button
        // view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }
}
