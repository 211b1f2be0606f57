/*
 * Drives the login and SMS screens end to end against the in-memory Backend. It covers phone login
 * and its hints, the privacy notice, registration and reset by SMS code, and third-party sign-in.
 * A platform's sign-in is played by answering the activity that LoginActivity started for a
 * result, so each answer consumes the next pending start. Every success goes through
 * assertLoggedIn, which fixes what a finished login must do.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.Backend;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class LoginTest extends AppTest {
    private static final String PHONE = "13755556666";

    private static LoginActivity open() {
        // Marks the privacy notice as done so it never opens and latestHint sees the login
        // screen's own hints.
        SharedParametersService.saveBooleanValue(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static LoginActivity logInByPhone(LoginActivity login, String phone, String password) {
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Toast, broadcast code 2, the chat client open for the user, the screen closing. */
    private static void assertLoggedIn(Activity login, Object objectId) {
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast counts; code defaults to 0 when missing, so a login that sends
        // no code fails here.
        assertEquals(2, broadcasts.get(broadcasts.size() - 1).getIntExtra("code", 0));
        assertEquals("com.main.receiver", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(objectId, AVUser.getCurrentUser().getObjectId());
        assertEquals(objectId, LCChatKit.getInstance().getCurrentUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginFromTheMembershipPage() {
        Map<String, Object> user = user(PHONE, "secret");
        // No PRIVACY_SHOW is saved here, so the login screen shows the notice and the test must
        // agree to it first.
        VipIntroduceActivity page = Robolectric.buildActivity(VipIntroduceActivity.class).setup().get();
        page.findViewById(R.id.user_layout).performClick();
        // Built from the very intent the page started, so any extras the page passes reach the
        // login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // privacy: agree
        // Lets work posted by the agree button finish before typing.
        idle();
        assertLoggedIn(logInByPhone(login, PHONE, "secret"), user.get("objectId"));
    }

    @Test
    public void privacyNoticeUntilAgreed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Declining the notice must close the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(login.isFinishing());
        // A third screen shows no new notice: the latest alert is still the one agreed to, so the
        // agreement outlasts the screen.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void phoneLoginHints() {
        user(PHONE, "secret");
        user("13833334444", "secret", "mobilePhoneVerified", false);
        // Each row is phone, password and expected hint. An empty phone is checked before the
        // password; after that the server answers unknown user, wrong password and unverified
        // phone.
        String[][] cases = {{"", "", "手机号码不能为空"}, {PHONE, "", "密码不能为空"}, {"138", "secret", "找不到用户"},
                {PHONE, "wrong", "用户名和密码不匹配"}, {"13833334444", "secret", "未验证的手机号码"}};
        for (String[] c : cases) {
            // A fresh screen for each case, which must stay open on every failure.
            assertFalse(logInByPhone(open(), c[0], c[1]).isFinishing());
            assertEquals(c[2], latestHint());
        }
        // No case may leave anyone logged in.
        assertNull(AVUser.getCurrentUser());
    }

    /** From a link of the login screen: the SMS screen, filled in, asks for a code. */
    private static ReceiveSmsCodeActivity smsScreen(int link, String action, String password) {
        LoginActivity login = open();
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The link must choose the flow by its action, REGISTER_APP or RESET_PASSWORD.
        assertEquals(action, intent.getAction());
        ReceiveSmsCodeActivity sms = Robolectric.buildActivity(ReceiveSmsCodeActivity.class, intent).setup().get();
        type(sms, R.id.phone_number, PHONE);
        type(sms, R.id.password, password);
        clickText(sms, "获取验证码");
        return sms;
    }

    private static void submitCode(ReceiveSmsCodeActivity sms, String code, String success) {
        type(sms, R.id.sms_code, code);
        clickText(sms, "提交");
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void registerThenResetPasswordBySmsCode() {
        ReceiveSmsCodeActivity sms = smsScreen(R.id.right_text, "REGISTER_APP", "old");
        // Signed up but not yet verified, so phone login is refused.
        logInByPhone(open(), PHONE, "old");
        assertEquals("未验证的手机号码", latestHint());
        // The code the backend issued for this phone.
        String code = Backend.smsCodes.get(PHONE);
        // Picks a code that surely differs from the real one, so this submit is certain to fail.
        type(sms, R.id.sms_code, code.equals("000000") ? "111111" : "000000");
        clickText(sms, "提交");
        // The server's message reaches a dialog, and the screen stays open for another try.
        assertEquals("Invalid SMS code.", latestHint());
        submitCode(sms, code, "注册成功");
        // The only user in the backend, the one just registered.
        Object objectId = Backend.users.values().iterator().next().get("objectId");
        assertLoggedIn(logInByPhone(open(), PHONE, "old"), objectId);

        // Reset uses the code issued by the reset request, so it is looked up again here.
        submitCode(smsScreen(R.id.forget_password, "RESET_PASSWORD", "new"), Backend.smsCodes.get(PHONE), "密码重置成功");
        logInByPhone(open(), PHONE, "old");
        assertEquals("用户名和密码不匹配", latestHint());
        // The same user as before, now with the new password.
        assertLoggedIn(logInByPhone(open(), PHONE, "new"), objectId);
    }

    /** Plays the platform's part: the sign-in started for a result answers with these extras. */
    private static void platformAnswers(Activity activity, int resultCode, String... extras) {
        Intent result = new Intent();
        for (int i = 0; i < extras.length; i += 2) result.putExtra(extras[i], extras[i + 1]);
        // Answers the activity's next start-for-result and consumes it; with none pending, this
        // fails.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
    }

    private static LoginActivity signIn(int button, String... extras) {
        LoginActivity login = open();
        login.findViewById(button).performClick();
        platformAnswers(login, Activity.RESULT_OK, extras);
        return login;
    }

    private static LoginActivity umengSignIn(int button, String id, String unionId) {
        // The access-token answer for QQ, WeChat and Weibo: uid and openid share the id, and
        // unionid may be null.
        return signIn(button, "access_token", "token-" + id, "expires_in", "7776000", "openid", id, "uid", id, "unionid", unionId);
    }

    @Test
    public void newUsersOfEachPlatform() {
        // This user already holds the name the profiles will give, so each new user gets a number:
        // i = 0 becomes that name plus 1, and i = 3 plus 4.
        user(PHONE, "secret", "username", "李白");
        int[] buttons = {R.id.login_with_qq, R.id.login_with_weixin, R.id.login_with_sina, R.id.login_with_huawei};
        String[] flags = {"bindQQ", "bindWechat", "bindWeibo", "bindHuawei"};
        // Only QQ and WeChat store a union id.
        String[] unionIdFields = {"qqUnionId", "wechatUnionId", null, null};
        Object weiboId = null;
        for (int i = 0; i < 4; i++) {
            String avatar = "http://img.app.example/" + i + ".png";
            LoginActivity login;
            // The first three platforms need a second answer carrying name and avatar; Huawei
            // sends both with its sign-in.
            if (i < 3) {
                login = umengSignIn(buttons[i], "open-" + i, "union-" + i);
                platformAnswers(login, Activity.RESULT_OK, "name", "李白", "iconurl", avatar);
            } else {
                login = signIn(buttons[i], "openId", "open-3", "displayName", "李白", "avatarUri", avatar);
            }
            // The backend record of whoever is now logged in, which is a new user each time.
            Map<String, Object> saved = Backend.users.get(AVUser.getCurrentUser().getObjectId());
            assertLoggedIn(login, saved.get("objectId"));
            assertEquals(true, saved.get(flags[i]));
            if (unionIdFields[i] != null) assertEquals("union-" + i, saved.get(unionIdFields[i]));
            // The avatar is saved as a file pointing at the platform's image URL.
            assertEquals(avatar, ((AVFile) saved.get("avatar")).getUrl());
            assertEquals("李白" + (i + 1), saved.get("username"));
            if (i == 2) weiboId = saved.get("objectId");
        }
        // The user is found again by its id even though no union id is given.
        assertLoggedIn(umengSignIn(R.id.login_with_sina, "open-2", null), weiboId); // returning: the same user
    }

    @Test
    public void unionIdOfAnExistingUserLandsOnIt() {
        // Both users carry an old openid but a matching union id.
        Map<String, Object> wechat = user("1", "x", "bindWechat", true, "wechatUnionId", "union-w", "authData", authData("weixin", "old"));
        Map<String, Object> qq = user("2", "x", "bindQQ", true, "qqUnionId", "union-q", "authData", authData("qq", "old"));
        assertLoggedIn(umengSignIn(R.id.login_with_weixin, "new", "union-w"), wechat.get("objectId"));
        assertLoggedIn(umengSignIn(R.id.login_with_qq, "new", "union-q"), qq.get("objectId"));
        // No third user was created.
        assertEquals(2, Backend.users.size());
    }

    @Test
    public void cancelledOrFailedSignIn() {
        LoginActivity login = open();
        login.findViewById(R.id.login_with_weixin).performClick();
        // Cancelling before any answer only shows a toast.
        platformAnswers(login, Activity.RESULT_CANCELED);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.login_with_huawei).performClick();
        // Huawei sign-in shows a dialog while it waits, and the cancel closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        platformAnswers(login, Activity.RESULT_CANCELED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AVUser.getCurrentUser());
        // Nobody is logged in, and the screen stays open for another choice.
        assertFalse(login.isFinishing());

        Map<String, Object> wechat = user("1", "x", "bindWechat", true, "authData", authData("weixin", "w"));
        login.findViewById(R.id.login_with_qq).performClick(); // a new QQ user whose profile step fails
        platformAnswers(login, Activity.RESULT_OK, "access_token", "q", "openid", "q", "unionid", "union-q");
        platformAnswers(login, Activity.RESULT_CANCELED);
        login.findViewById(R.id.login_with_weixin).performClick(); // then an existing WeChat user
        platformAnswers(login, Activity.RESULT_OK, "access_token", "w", "openid", "w", "unionid", "union-w");
        assertLoggedIn(login, wechat.get("objectId"));
        // The union id from the failed QQ attempt must not end up on the WeChat user who logs in
        // next.
        assertNull(Backend.users.get(wechat.get("objectId")).get("qqUnionId"));
    }
}
