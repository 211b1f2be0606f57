// Stand-in for the Huawei ID sign-in service (HMS account kit), which cannot be had here: the sign-in is
// started for a result, and the account is read from the result's extras.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    /** Huawei's status code for a sign-in that the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 2012;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        // The activity and params are ignored here, while HMS builds a service configured by them.
        return new HuaweiIdAuthService();
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("openId") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new AuthHuaweiId(data), null);
    }
}
