/*
 * Entry screen that WeChat opens after a payment. It hands its intent to the WeChat API, and the
 * API's callback broadcasts success to the app and closes the screen.
 */
package com.daltetec.com.xichuangzhu.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat Pay returns here: a paid result (errCode 0) is sent on to the membership screen. */
public class WXPayEntryActivity extends XCZBaseFragmentActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches the intent to onReq or onResp on this handler.
        WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Receivers must register this exact action string; any nonzero code closes the screen
        // without a broadcast.
        if (resp.errCode == 0) sendBroadcast(new Intent("com.xichuangzhup.wxpay"));
        finish();
    }
}
