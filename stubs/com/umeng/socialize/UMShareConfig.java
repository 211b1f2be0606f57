// Stand-in for the Umeng social SDK's UMShareConfig.
package com.umeng.socialize;

public class UMShareConfig {
    /**
     * Ignored here, unlike Umeng's, which keeps the option.
     */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
