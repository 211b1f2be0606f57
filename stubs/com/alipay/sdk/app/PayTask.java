// Stand-in for Alipay's PayTask (a billing service that needs the Alipay app): answers unpaid (6001,
// cancelled), unless a test's own call to payNext() pays the order named in the order string (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import com.avos.avoscloud.Backend;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean payNext;

    /** For tests only: the user pays the next order. */
    public static void payNext() {
        payNext = true;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once; Alipay's payV2 blocks until the user leaves Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String outTradeNo = orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
        if (payNext) {
            payNext = false;
            Backend.pay(outTradeNo);
            result.put("resultStatus", "9000");
            result.put("result", "{\"out_trade_no\":\"" + outTradeNo + "\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        return result;
    }
}
