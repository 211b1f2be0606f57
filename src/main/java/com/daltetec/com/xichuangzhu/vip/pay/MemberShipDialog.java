/*
 * Wraps an AlertDialog builder: the title shows the price, and a tap on a row reports that row's
 * index to the listener.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The price and the three ways to pay: 0 WeChat Pay, 1 Alipay, 2 coins. A choice closes it. */
public class MemberShipDialog {
    private final AlertDialog.Builder builder;
    private DoPayListener payListener;

    public MemberShipDialog(Context context, int money) {
        builder = new AlertDialog.Builder(context).setTitle("支付 ¥" + money)
                .setItems(new String[]{"微信支付", "支付宝支付", "金币支付"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at tap time, so it may be set after construction;
                        // without one, a tap just closes the list.
                        if (payListener != null) payListener.doPay(which);
                    }
                });
    }

    public void setPayListener(DoPayListener payListener) {
        this.payListener = payListener;
    }

    public void show() {
        // Each call builds and shows a new dialog from the same builder.
        builder.show();
    }

    public interface DoPayListener {
        void doPay(int payType);
    }
}
