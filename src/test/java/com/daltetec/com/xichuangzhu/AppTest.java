/*
 * The helpers act through real views and the SDK, so tests break when ids, labels or dialogs
 * change, not when internals change.
 */
package com.daltetec.com.xichuangzhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.Backend;
import com.avos.avoscloud.LogInCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Shared by the tests: an empty backend for each, seeded users, and the screen as a person uses it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and not reset by Backend.reset, so logIn numbers keep rising across tests: the first
     * call gives 13800001, the second 13800002.
     */
    private static int phones;

    @Before
    public void emptyBackend() {
        // Runs before each test, so no users or codes leak from one test to the next.
        Backend.reset();
    }

    /** A user with a verified phone and these fields. */
    static Map<String, Object> user(String phone, String password, Object... fields) {
        Map<String, Object> user = new HashMap<>();
        user.put("mobilePhoneNumber", phone);
        user.put("password", password);
        user.put("mobilePhoneVerified", true);
        // Name and value pairs, applied after the defaults, so passing "mobilePhoneVerified",
        // false overrides the verified flag; an odd count throws.
        for (int i = 0; i < fields.length; i += 2) user.put((String) fields[i], fields[i + 1]);
        // Returns the map Backend stores, whose objectId the tests compare against.
        return Backend.newUser(user);
    }

    /** Such a user, logged in by phone. */
    static Map<String, Object> logIn(Object... fields) {
        String phone = "1380000" + ++phones;
        Map<String, Object> user = user(phone, "secret", fields);
        AVUser.loginByMobilePhoneNumberInBackground(phone, "secret", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        return user;
    }

    /**
     * Maps the platform name to its openid and a fixed access token, which is the shape of a
     * user's authData field.
     */
    static Map<String, Object> authData(String platform, String openid) {
        Map<String, String> auth = new HashMap<>();
        auth.put("openid", openid);
        auth.put("access_token", "stored");
        Map<String, Object> authData = new HashMap<>();
        authData.put(platform, auth);
        return authData;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches views whose text contains the given text, ignoring case; the first match is
        // clicked, and no match at all throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String latestHint() {
        // The message of the most recent alert dialog, whichever screen opened it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void idle() {
        // Runs everything queued on the main looper, such as posted dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String monthsFromNow(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        // %tF gives year-month-day; adding months to a 31st lands on the last day of a shorter
        // month.
        return String.format("%tF", calendar);
    }
}
