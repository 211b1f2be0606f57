// Stand-in for WeChat Pay (a billing service that needs the WeChat app): a payment request returns to the
// app's wxapi.WXPayEntryActivity unpaid (cancelled), unless a test's own call to payNext() pays it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.Backend;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean payNext;

    /** For tests only: the user pays the next request. */
    public static void payNext() {
        payNext = true;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                int errCode = -2; // cancelled by the user
                if (payNext) {
                    payNext = false;
                    Backend.pay(((PayReq) req).prepayId);
                    errCode = 0;
                }
                // The result goes straight to WXPayEntryActivity here, without opening WeChat,
                // which the real SDK hands the request to.
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, errCode));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
