// Stand-in for the Umeng social SDK's sign-in (QQ, WeChat, Weibo), a sign-in service that cannot be had
// here: starts the platform's sign-in for a result and hands the returned extras to the waiting listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int REQUEST_CODE = 10103;
    private SHARE_MEDIA platform;
    private UMAuthListener listener;

    public static UMShareAPI get(Context context) {
        // This stub gives a new object on every call, so only the object that started the sign-in
        // can reach its waiting listener; Umeng's get returns one shared instance.
        return new UMShareAPI();
    }

    /** Sign-in is asked for on every call here, as isNeedAuthOnGetUserInfo(true) wants. */
    public void setShareConfig(UMShareConfig config) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        getPlatformInfo(activity, platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        this.platform = platform;
        this.listener = listener;
        listener.onStart(platform);
        activity.startActivityForResult(new Intent("com.umeng.socialize.SIGN_IN").putExtra("platform", platform.name()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener waiting = listener;
        if (requestCode != REQUEST_CODE || waiting == null) return;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            waiting.onCancel(platform, 0);
            return;
        }
        Map<String, String> result = new HashMap<>();
        for (String key : data.getExtras().keySet()) result.put(key, data.getStringExtra(key));
        if (platform == SHARE_MEDIA.QQ && result.containsKey("unionid")) Backend.qqUnionIds.put(result.get("access_token"), result.get("unionid"));
        waiting.onComplete(platform, 0, result);
    }
}
