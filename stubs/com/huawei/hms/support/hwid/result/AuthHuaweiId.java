// Stand-in for HMS's AuthHuaweiId: the signed-in account.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String openId, accessToken, displayName, avatarUriString;

    public AuthHuaweiId(String openId, String accessToken, String displayName, String avatarUriString) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.displayName = displayName;
        this.avatarUriString = avatarUriString;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
