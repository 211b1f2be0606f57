// Stand-in for HMS's AuthHuaweiId: the signed-in account, as the sign-in's result carries it.
package com.huawei.hms.support.hwid.result;

import android.content.Intent;

public class AuthHuaweiId {
    private final Intent result;

    public AuthHuaweiId(Intent result) {
        this.result = result;
    }

    public String getOpenId() {
        return result.getStringExtra("openId");
    }

    public String getAccessToken() {
        return result.getStringExtra("accessToken");
    }

    public String getDisplayName() {
        return result.getStringExtra("displayName");
    }

    public String getAvatarUriString() {
        return result.getStringExtra("avatarUri");
    }
}
