/*
 * Shows a hint in a layout the caller supplies and, when the dialog starts, animates two masks
 * apart by the tick's width; every view id comes from the caller.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** A success dialog: the hint under a tick, whose two masks slide apart to uncover it. */
public class CenterDialog extends Dialog {
    private final int successTickId, maskRightId, maskLeftId;

    public CenterDialog(Context context, int layout, int successTickId, int maskRightId, int maskLeftId, int tickSuccId, String hint) {
        super(context);
        setContentView(layout);
        this.successTickId = successTickId;
        this.maskRightId = maskRightId;
        this.maskLeftId = maskLeftId;
        ((TextView) findViewById(tickSuccId)).setText(hint);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted so the width is read after layout; read directly in onStart, it would still be
        // zero.
        findViewById(successTickId).post(new Runnable() {
            @Override
            public void run() {
                int width = findViewById(successTickId).getWidth();
                // The left mask moves left and the right mask moves right by one tick width over
                // 500 ms; a tick 120 px wide moves them 120 px each way.
                findViewById(maskLeftId).animate().translationX(-width).setDuration(500);
                findViewById(maskRightId).animate().translationX(width).setDuration(500);
            }
        });
    }
}
