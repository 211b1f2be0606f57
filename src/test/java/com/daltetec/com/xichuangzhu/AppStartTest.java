/*
 * Starts the app the way the launcher would and checks the first screen's text, then checks that
 * the back view closes each main screen.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.vip.VipCardActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStartTest extends AppTest {
    /** The app's start (the README's start command): the launcher as Android opens it, and what it shows. */
    @Test
    public void launcherShowsTheMembershipPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the test follows whichever activity is declared as the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity page = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        List<String> shown = new ArrayList<>();
        collectText(page.getWindow().getDecorView(), shown);
        // Printed for a person reading the test output; only the assertions below decide pass or
        // fail.
        System.out.println("The screen " + page.getClass().getSimpleName() + " shows:\n  " + String.join("\n  ", shown));

        assertTrue(app instanceof XichuangzhuApplication);
        assertTrue(page instanceof VipIntroduceActivity);
        // Two rows of four tag views each, matching the eight tags below.
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.tag_firstLine)).getChildCount());
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.tag_secLine)).getChildCount());
        String tags = "专属字体 分享模板 学习计划 免广告 练字模式 高级搜索 原始音质 会员徽章";
        String prices = "1个月 ¥6 开通 6个月 ¥30 ¥36 开通 12个月 ¥50 ¥72 开通";
        // The text is joined in view order, so the tags and prices must appear together and in
        // this layout order.
        assertTrue(String.join(" ", shown).contains(tags + " " + prices));
    }

    private static void collectText(View view, List<String> shown) {
        // Invisible and gone views, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with no text falls through; it is not a ViewGroup, so it adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    @Test
    public void backClosesEachScreen() {
        // Marks the privacy notice as done so that no notice opens over LoginActivity.
        SharedParametersService.saveBooleanValue(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        for (Class<? extends Activity> screen : Arrays.asList(VipIntroduceActivity.class, LoginActivity.class,
                ReceiveSmsCodeActivity.class, VipCardActivity.class, BaiKeAct.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Every screen must show a back view labelled with this text.
            clickText(activity, "返回");
            // The class name labels which screen failed.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
