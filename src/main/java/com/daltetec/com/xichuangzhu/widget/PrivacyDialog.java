/*
 * Alert dialog whose two buttons report the choice through PrivacyListener, leaving what follows
 * to the caller.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The privacy notice: decline (clickScan) or agree (clickSure); either closes it. */
public class PrivacyDialog extends AlertDialog {
    private PrivacyListener privacyListener;

    public PrivacyDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close it, so the user must choose one of the
        // buttons.
        setCancelable(false);
        setTitle("用户协议与隐私政策");
        setMessage("请阅读并同意《用户协议》与《隐私政策》：帐号与手机号码仅用于登录、会员与支付。");
        setButton(BUTTON_NEGATIVE, "不同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, the buttons only close the notice.
                if (privacyListener != null) privacyListener.clickScan();
            }
        });
        setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (privacyListener != null) privacyListener.clickSure();
            }
        });
    }

    /**
     * The listener is read on each click, so setting it after construction, even after show(),
     * still works.
     */
    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public interface PrivacyListener {
        void clickScan();

        void clickSure();
    }
}
