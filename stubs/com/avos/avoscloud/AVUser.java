// Stand-in for the LeanCloud SDK's AVUser: logs in, signs up and verifies against Backend.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVUser extends AVObject {
    static AVUser current;

    public static AVUser getCurrentUser() {
        return current;
    }

    public String getUsername() {
        return (String) get("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    private static AVUser logIn(Map<String, Object> row) {
        current = new AVUser();
        current.load(row);
        return current;
    }

    /**
     * Every callback here runs before the method returns, on the caller's thread; the SDK's
     * InBackground methods report only after a network round trip.
     */
    public static void loginByMobilePhoneNumberInBackground(String phone, String password, LogInCallback<AVUser> callback) {
        AVUser user;
        try {
            user = logIn(Backend.loginByPhone(phone, password));
        } catch (AVException e) {
            callback.done(null, e);
            return;
        }
        callback.done(user, null);
    }

    /**
     * Always reports success here, while the SDK can report network or server errors.
     */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, LogInCallback<AVUser> callback) {
        callback.done(logIn(Backend.loginWithAuthData(auth.platform, auth.authData)), null);
    }

    public static void associateWithAuthData(AVUser user, AVThirdPartyUserAuth auth, SaveCallback callback) {
        Backend.authData(Backend.users.get(user.getObjectId())).put(auth.platform, auth.authData);
        callback.done(null);
    }

    /** Stores the user with its phone not yet verified and sends that phone a code. */
    public void signUpInBackground(SignUpCallback callback) {
        callback.done(Backend.attempt(() -> Backend.signUp(data)));
    }

    public static void verifyMobilePhoneInBackground(String code, AVMobilePhoneVerifyCallback callback) {
        callback.done(Backend.attempt(() -> Backend.useSmsCode(code).put("mobilePhoneVerified", true)));
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        callback.done(Backend.attempt(() -> Backend.sendSmsCode(phone)));
    }

    public static void resetPasswordBySmsCodeInBackground(String code, String password, UpdatePasswordCallback callback) {
        callback.done(Backend.attempt(() -> Backend.useSmsCode(code).put("password", password)));
    }

    public static class AVThirdPartyUserAuth {
        final String platform;
        final Map<String, String> authData = new HashMap<>();

        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String platform, String userId) {
            this.platform = platform;
            authData.put("access_token", accessToken);
            authData.put("expires_in", expiresAt);
            authData.put("openid", userId);
        }
    }
}
