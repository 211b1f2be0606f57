package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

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
    private static LoginActivity open() {
        SharedParametersService.saveBooleanValue(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static LoginActivity logInByPhone(String phone, String password) {
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logged in: toast, broadcast code 2, the chat client open for the user, the screen closing. */
    private static void assertLoggedIn(Activity login, Object objectId) {
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.main.receiver", broadcast.getAction());
        assertEquals(2, broadcast.getIntExtra("code", 0));
        assertEquals(objectId, AVUser.getCurrentUser().getObjectId());
        assertEquals(objectId, LCChatKit.getInstance().getCurrentUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginFromTheMembershipPage() {
        Map<String, Object> user = user("13811112222", "secret", "username", "李白");
        VipIntroduceActivity page = Robolectric.buildActivity(VipIntroduceActivity.class).setup().get();
        page.findViewById(R.id.user_layout).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // privacy: agree
        idle();
        ((EditText) login.findViewById(R.id.phone_number)).setText("13811112222");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        assertLoggedIn(login, user.get("objectId"));

        page = Robolectric.buildActivity(VipIntroduceActivity.class).setup().get();
        assertEquals("李白", text(page, R.id.user_name));
    }

    @Test
    public void privacyNoticeUntilAgreed() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(login.isFinishing());
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void phoneLoginHints() {
        user("13811112222", "secret");
        user("13833334444", "secret", "mobilePhoneVerified", false);
        String[][] cases = {{"", "", "手机号码不能为空"}, {"13811112222", "", "密码不能为空"},
                {"13899999999", "secret", "找不到用户"}, {"13811112222", "wrong", "用户名和密码不匹配"},
                {"13833334444", "secret", "未验证的手机号码"}};
        for (String[] c : cases) {
            assertFalse(logInByPhone(c[0], c[1]).isFinishing());
            assertEquals(c[2], latestHint());
        }
        assertNull(AVUser.getCurrentUser());
    }

    private static ReceiveSmsCodeActivity smsScreen(int link, String action, String phone, String password) {
        LoginActivity login = open();
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        ReceiveSmsCodeActivity sms = Robolectric.buildActivity(ReceiveSmsCodeActivity.class, intent).setup().get();
        ((EditText) sms.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) sms.findViewById(R.id.password)).setText(password);
        clickText(sms, "获取验证码");
        return sms;
    }

    private static void submitCode(ReceiveSmsCodeActivity sms, String code) {
        ((EditText) sms.findViewById(R.id.sms_code)).setText(code);
        clickText(sms, "提交");
    }

    @Test
    public void registerBySmsCodeThenLogIn() {
        ReceiveSmsCodeActivity sms = smsScreen(R.id.right_text, "REGISTER_APP", "13755556666", "pw2026");
        assertEquals("注册", text(sms, R.id.title_text));
        logInByPhone("13755556666", "pw2026");
        assertEquals("未验证的手机号码", latestHint());

        String code = Backend.smsCodes.get("13755556666");
        submitCode(sms, code.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid SMS code.", latestHint());
        submitCode(sms, code);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());

        LoginActivity login = logInByPhone("13755556666", "pw2026");
        assertLoggedIn(login, Backend.users.values().iterator().next().get("objectId"));
    }

    @Test
    public void resetForgottenPasswordBySmsCode() {
        Map<String, Object> user = user("13755556666", "old");
        ReceiveSmsCodeActivity sms = smsScreen(R.id.forget_password, "RESET_PASSWORD", "13755556666", "new");
        submitCode(sms, Backend.smsCodes.get("13755556666"));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());

        logInByPhone("13755556666", "old");
        assertEquals("用户名和密码不匹配", latestHint());
        assertLoggedIn(logInByPhone("13755556666", "new"), user.get("objectId"));
    }

    /** Plays the platform's part: the sign-in started for a result answers with these extras. */
    private static void platformAnswers(Activity activity, int resultCode, String... extras) {
        Intent result = new Intent();
        for (int i = 0; i < extras.length; i += 2) result.putExtra(extras[i], extras[i + 1]);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
    }

    private static void umengSignIn(LoginActivity login, int button, String id, String unionId) {
        login.findViewById(button).performClick();
        platformAnswers(login, Activity.RESULT_OK, "access_token", "token-" + id, "expires_in", "7776000",
                "openid", id, "uid", id, "unionid", unionId);
    }

    @Test
    public void newUsersOfEachPlatform() {
        user("13811112222", "secret", "username", "李白");
        int[] buttons = {R.id.login_with_qq, R.id.login_with_weixin, R.id.login_with_sina, R.id.login_with_huawei};
        String[] flags = {"bindQQ", "bindWechat", "bindWeibo", "bindHuawei"};
        String[] unionIdFields = {"qqUnionId", "wechatUnionId", null, null};
        for (int i = 0; i < 4; i++) {
            LoginActivity login = open();
            String avatar = "http://img.app.example/" + i + ".png";
            if (i < 3) {
                umengSignIn(login, buttons[i], "open-" + i, "union-" + i);
                platformAnswers(login, Activity.RESULT_OK, "name", "李白", "iconurl", avatar);
            } else {
                login.findViewById(buttons[i]).performClick();
                platformAnswers(login, Activity.RESULT_OK, "openId", "open-3", "accessToken", "t", "displayName", "李白", "avatarUri", avatar);
            }
            Map<String, Object> saved = Backend.users.get(AVUser.getCurrentUser().getObjectId());
            assertLoggedIn(login, saved.get("objectId"));
            assertEquals(true, saved.get(flags[i]));
            if (unionIdFields[i] != null) assertEquals("union-" + i, saved.get(unionIdFields[i]));
            assertEquals(avatar, ((AVFile) saved.get("avatar")).getUrl());
            assertEquals("李白" + (i + 1), saved.get("username"));
        }
    }

    @Test
    public void returningUsersLandOnTheirAccount() {
        Map<String, Object> weibo = user("1", "x", "bindWeibo", true, "authData", authData("weibo", "open-w"));
        Map<String, Object> wechat = user("2", "x", "bindWechat", true, "wechatUnionId", "union-w", "authData", authData("weixin", "open-old"));
        Map<String, Object> qq = user("3", "x", "bindQQ", true, "qqUnionId", "union-q", "authData", authData("qq", "open-old"));
        LoginActivity login = open();
        umengSignIn(login, R.id.login_with_sina, "open-w", null);
        assertLoggedIn(login, weibo.get("objectId"));
        login = open();
        umengSignIn(login, R.id.login_with_weixin, "open-new", "union-w");
        assertLoggedIn(login, wechat.get("objectId"));
        login = open();
        umengSignIn(login, R.id.login_with_qq, "open-new", "union-q");
        assertLoggedIn(login, qq.get("objectId"));
        assertEquals(3, Backend.users.size());
    }

    @Test
    public void cancelledOrFailedSignIn() {
        LoginActivity login = open();
        login.findViewById(R.id.login_with_weixin).performClick();
        platformAnswers(login, Activity.RESULT_CANCELED);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.login_with_huawei).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        platformAnswers(login, Activity.RESULT_CANCELED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AVUser.getCurrentUser());
        assertFalse(login.isFinishing());
    }
}
