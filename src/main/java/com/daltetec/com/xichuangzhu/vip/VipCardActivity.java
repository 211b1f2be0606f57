/*
 * Runs two chained background calls. First the card is redeemed on the server, then the logged-in
 * user is reloaded so its fields match. Only after that are the toast shown and the screen closed.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/** Redeems a VIP card code; on success the current user is fetched again and the result is RESULT_OK. */
public class VipCardActivity extends XCZBaseFragmentActivity {
    private EditText cardCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        cardCode = findViewById(R.id.card_code);
    }

    public void onExchange(View view) {
        // The code is trimmed, so a code of spaces alone counts as empty and never reaches the
        // server.
        String code = cardCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            DialogFactory.hintDialog(this, "请输入会员卡号");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        AVCloud.callFunctionInBackground("useMembershipCard", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // On error the server's message is shown and the screen stays open, so a mistyped
                // code can be corrected.
                if (e != null) {
                    DialogFactory.hintDialog(VipCardActivity.this, e.getMessage());
                    return;
                }
                // Needs a logged-in user; reloading lets readers such as Utils.isVip see what the
                // card changed.
                AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        ToastUtils.shortShowToast("兑换成功");
                        // RESULT_OK tells a screen that started this one for a result that the
                        // redemption went through.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
