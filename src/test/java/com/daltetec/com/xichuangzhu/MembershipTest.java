/*
 * Robolectric tests of the membership page, VipIntroduceActivity: what it shows for each
 * membership state, and how the Huawei gift, membership cards, WeChat Pay, Alipay and coins each
 * move the expiry kept in Backend's user row. Each test signs in through AppTest's logIn with
 * field/value pairs, builds a fresh page, drives clicks and dialogs, and then checks the page's
 * labels and the returned row, which the cloud functions update in place. Helpers chain the page
 * to the activities it starts: redeem and claimGift hand results back with receiveResult,
 * wechatPay runs WXPayEntryActivity from the intent the page started, and alipay polls the main
 * looper because that answer arrives from another thread.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.Backend;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipCardActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MembershipTest extends AppTest {
    /**
     * The user field the gift cloud function sets once it has given the gift; logging in with it
     * true makes the first price line sell a month instead of offering the gift, as
     * giftAfterBindingHuawei shows after claiming.
     */
    private static final String GIFT_TAKEN = "didGiveOneMonthMembershipForAndroidPro";
    /**
     * A long, so that 40 * DAY, 3,456,000,000 ms, is computed in long arithmetic instead of
     * overflowing past the int limit of 2,147,483,647.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Creates, starts and resumes a new page on each call; membershipStates builds one after every
     * logIn so each state is checked on a page created under that sign-in.
     */
    private static VipIntroduceActivity page() {
        return Robolectric.buildActivity(VipIntroduceActivity.class).setup().get();
    }

    /**
     * Formats the row's expiry as yyyy-MM-dd, so it compares with monthsFromNow by day only and
     * the milliseconds between the cloud function's clock and the test's do not matter.
     */
    private static String expiry(Map<String, Object> user) {
        return String.format("%tF", (Date) user.get("membershipExpiredAt"));
    }

    /**
     * Reads the tick_succ text of the most recent dialog, where the page reports a gift, payment
     * or renewal that went through.
     */
    private static String successHint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tick_succ)).getText().toString();
    }

    /**
     * The drawable resource the badge was created from, which tells the coloured badge from the
     * grey one.
     */
    private static int badge(Activity page) {
        return shadowOf(((ImageView) page.findViewById(R.id.user_vip)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void membershipStates() {
        // Before any logIn nobody is signed in, and the name label invites a sign-in.
        assertEquals("点击登录", text(page(), R.id.user_name));

        // Signed in with neither an expiry nor a lifetime flag: the page shows the not-activated
        // state and hides the badge entirely.
        logIn("username", "杜甫", GIFT_TAKEN, true);
        VipIntroduceActivity page = page();
        assertEquals("杜甫 未开通 开通", text(page, R.id.user_name) + " " + text(page, R.id.vip_date) + " " + text(page, R.id.docha3));
        assertEquals(View.GONE, page.findViewById(R.id.user_vip).getVisibility());

        // 40 days ahead is an active membership: the date label shows the expiry with a renew
        // action and the badge is the coloured one.
        Date end = new Date(System.currentTimeMillis() + 40 * DAY);
        logIn(GIFT_TAKEN, true, "membershipExpiredAt", end);
        page = page();
        assertEquals(String.format("会员期至 %tF 续费", end), text(page, R.id.vip_date) + " " + text(page, R.id.docha));
        assertEquals(R.drawable.xcz_vip, badge(page));

        // A lifetime membership replaces the date with its own label and hides the second price
        // line.
        logIn(GIFT_TAKEN, true, "lifetimeMembership", true);
        page = page();
        assertEquals("终身会员", text(page, R.id.vip_date));
        assertEquals(View.GONE, page.findViewById(R.id.priceLine2).getVisibility());

        // GIFT_TAKEN is left out here, so besides the expired label and grey badge the first line
        // offers the gift and hides its price.
        logIn("membershipExpiredAt", new Date(System.currentTimeMillis() - DAY));
        page = page();
        assertEquals("会员已过期 赠送 3个月", text(page, R.id.vip_date) + " " + text(page, R.id.docha) + " " + text(page, R.id.one_txt));
        assertEquals(R.drawable.xcz_vip_gray, badge(page));
        assertEquals(View.GONE, page.findViewById(R.id.one_price).getVisibility());
    }

    @Test
    public void termsOpenInBaiKe() {
        VipIntroduceActivity page = page();
        page.findViewById(R.id.vip_terms).performClick();
        // Starts the terms activity from the intent the click recorded, so the test checks what
        // the page passed it: the title and the URL the web view loaded.
        BaiKeAct terms = Robolectric.buildActivity(BaiKeAct.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("会员服务协议", text(terms, R.id.title_text));
        assertEquals("http://www.app.example/membership-terms", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void signedOutOpensLogin() {
        VipIntroduceActivity page = page();
        // Each of these views must send a signed-out user to LoginActivity; getNextStartedActivity
        // takes each intent off the queue, so every pass checks its own click.
        for (int id : new int[]{R.id.user_layout, R.id.vip_card, R.id.priceLine1, R.id.priceLine2, R.id.priceLine3}) {
            page.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Runs one redemption through the card screen and returns whether that screen finished: true
     * for the valid card, false for the used and the empty code in vipCardRedeemedOnce.
     */
    private static boolean redeem(VipIntroduceActivity page, String code) {
        page.findViewById(R.id.vip_card).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The card screen is started for a result with this request code, which the receiveResult
        // below answers.
        assertEquals(116, request.requestCode);
        VipCardActivity card = Robolectric.buildActivity(VipCardActivity.class, request.intent).setup().get();
        type(card, R.id.card_code, code);
        clickText(card, "兑换");
        // Hands the card screen's result code back to the page with no data; after a success the
        // page shows the new expiry, as the next assertion checks.
        shadowOf(page).receiveResult(request.intent, shadowOf(card).getResultCode(), null);
        return card.isFinishing();
    }

    @Test
    public void vipCardRedeemedOnce() {
        Map<String, Object> card = new HashMap<>();
        card.put("months", 12);
        // A 12-month card in Backend's table; useMembershipCard marks it used on the first
        // redemption.
        Backend.cards.put("CARD-2026", card);
        logIn(GIFT_TAKEN, true);
        VipIntroduceActivity page = page();
        assertTrue(redeem(page, "CARD-2026"));
        assertEquals("会员期至 " + monthsFromNow(12), text(page, R.id.vip_date));
        // The same code again is refused by useMembershipCard, whose message shows as the hint,
        // and the card screen stays open.
        assertFalse(redeem(page, "CARD-2026"));
        assertEquals("会员卡无效或已使用", latestHint());
        // An empty code gets a hint of the app's own rather than the cloud function's message, and
        // the screen stays open.
        assertFalse(redeem(page, ""));
        assertEquals("请输入会员卡号", latestHint());
    }

    /** Asks for the gift; the hint's OK starts the Huawei sign-in, which answers with this account. */
    private static void claimGift(VipIntroduceActivity page, String huaweiOpenId) {
        page.findViewById(R.id.priceLine1).performClick();
        assertEquals("请先绑定华为帐号后领取", latestHint());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(8888, signIn.requestCode);
        // Answers as the sign-in would, with RESULT_OK and the account's openId extra; what
        // follows depends on whether another user already holds that Huawei id.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("openId", huaweiOpenId));
    }

    @Test
    public void giftAfterBindingHuawei() {
        // Plain logIn, without GIFT_TAKEN or an expiry, so the gift is offered.
        Map<String, Object> me = logIn();
        VipIntroduceActivity page = page();
        claimGift(page, "huawei-1");
        assertEquals("领取成功", successHint());
        assertEquals("会员期至 " + monthsFromNow(3), text(page, R.id.vip_date));
        // There was no expiry before, so extendMembership counts the 3 months from today.
        assertEquals(monthsFromNow(3), expiry(me));
        page.findViewById(R.id.priceLine1).performClick(); // the gift is taken: the line sells a month
        assertEquals("支付 ¥6", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void giftRefusedForHuaweiAccountBoundElsewhere() {
        // Another user already holds huawei-1 in its auth data, so didBindHuaweiAccount answers
        // true for the signed-in user.
        user("1", "x", "authData", authData("huawei", "huawei-1"));
        Map<String, Object> me = logIn();
        claimGift(page(), "huawei-1");
        assertEquals("该华为帐号已被绑定过，无法二次绑定", latestHint());
        // Refused before any gift, so the row still has no expiry.
        assertNull(me.get("membershipExpiredAt"));
    }

    /**
     * Clicks a price line and picks a row of the pay-type dialog; the tests use 0 for WeChat Pay,
     * 1 for Alipay and 2 for coins.
     */
    private static void pay(VipIntroduceActivity page, int line, int payType) {
        page.findViewById(line).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(payType);
    }

    /** WeChat returns to WXPayEntryActivity, which tells the page when the order is paid. */
    private static void wechatPay(VipIntroduceActivity page) {
        pay(page, R.id.priceLine2, 0);
        // Only created, not resumed: the entry activity must already be finishing after onCreate.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(page).getNextStartedActivity()).create().get().isFinishing());
        // Runs the main looper so the page handles what the entry activity sent before the test
        // reads the row.
        idle();
    }

    @Test
    public void wechatPayAddsMembershipOncePaid() {
        Map<String, Object> me = logIn(GIFT_TAKEN, true);
        VipIntroduceActivity page = page();
        wechatPay(page);
        // Without WXAPIFactory.payNext the order stays unpaid, so verification is refused and no
        // expiry is set.
        assertNull(me.get("membershipExpiredAt"));
        WXAPIFactory.payNext();
        wechatPay(page);
        assertEquals("恭喜您成为西窗会员!", successHint());
        assertEquals(monthsFromNow(6), expiry(me));
        // A repeated payment broadcast must not add months again, because the order is already
        // marked verified and verifyMembershipWechatCharge refuses it.
        page.sendBroadcast(new Intent("com.xichuangzhup.wxpay"));
        idle();
        assertEquals(monthsFromNow(6), expiry(me));
    }

    /** Alipay answers on another thread; its result is handled on the main looper. */
    private static void alipay(VipIntroduceActivity page, String toast) throws InterruptedException {
        pay(page, R.id.priceLine3, 1);
        // Polls up to 500 times at 10 ms, about 5 seconds, for the expected toast, running the
        // main looper each time so the result posted from the other thread gets handled.
        for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void alipayAddsMembershipOncePaid() throws Exception {
        Map<String, Object> me = logIn(GIFT_TAKEN, true);
        VipIntroduceActivity page = page();
        // Without payNext PayTask answers cancelled, and the page shows the failure toast.
        alipay(page, "支付失败");
        assertNull(me.get("membershipExpiredAt"));
        PayTask.payNext();
        alipay(page, "支付成功");
        assertEquals("恭喜您成为西窗会员!", successHint());
        assertEquals(monthsFromNow(12), expiry(me));
    }

    @Test
    public void coinsRenewFromTheCurrentExpiry() {
        Date end = new Date(System.currentTimeMillis() + 10 * DAY);
        Map<String, Object> me = logIn(GIFT_TAKEN, true, "membershipExpiredAt", end, "coins", 29);
        VipIntroduceActivity page = page();
        pay(page, R.id.priceLine2, 2);
        // The refused charge shows as a generic error toast and leaves the expiry untouched.
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
        assertEquals(end, me.get("membershipExpiredAt"));

        me.put("coins", 100);
        pay(page, R.id.priceLine2, 2);
        assertEquals("续费成功!", successHint());
        // Backend stores coins minus price as a double, so the remainder is 70.0; an Integer 70
        // would fail Object equality.
        assertEquals(70.0, me.get("coins"));
        Calendar renewed = Calendar.getInstance();
        renewed.setTime(end);
        // The expiry was still 10 days ahead, so the 6 months run from it rather than from now,
        // and the same Calendar arithmetic makes the dates equal to the millisecond.
        renewed.add(Calendar.MONTH, 6);
        assertEquals(renewed.getTime(), me.get("membershipExpiredAt"));
    }

    @Test
    public void wechatPaySignatureFollowsTheDocumentedRule() {
        // Every field is fixed, so the signature is deterministic and compared whole.
        PayReq req = new PayReq();
        req.appId = "wx0000000000000000";
        req.partnerId = "1900000109";
        req.prepayId = "wx201410272009395522657a690389285100";
        req.nonceStr = "5K8264ILTKCH16CQ";
        req.packageValue = "Sign=WXPay";
        req.timeStamp = "1412000000";
        // worked out by hand: MD5 of appid=…&noncestr=…&package=…&partnerid=…&prepayid=…&timestamp=…&key=…
        assertEquals("DCEFE07C5391A4FA757D1E38C10D7FED", Utils.getSign(req));
    }
}
