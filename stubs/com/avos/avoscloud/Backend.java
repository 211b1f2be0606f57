// Stand-in for the LeanCloud server (storage, SMS, cloud functions, chat signing), which cannot be had
// here: the tables in public static state that tests seed and clear, and the app's cloud functions.
package com.avos.avoscloud;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    /** objectId -> user: username, password, mobilePhoneNumber, mobilePhoneVerified, authData, ... */
    public static final Map<String, Map<String, Object>> users = new HashMap<>();
    /** outTradeNo -> order: user, months, price, prepayId, paid, verified. */
    public static final Map<String, Map<String, Object>> orders = new HashMap<>();
    /** card code -> months, used. */
    public static final Map<String, Map<String, Object>> cards = new HashMap<>();
    /** phone -> the SMS code last sent to it. */
    public static final Map<String, String> smsCodes = new HashMap<>();
    /** QQ's server: access token -> unionId of the account it was issued to. */
    public static final Map<String, String> qqUnionIds = new HashMap<>();
    private static final String APP_ID = "xichuangzhu", MASTER_KEY = "xichuangzhu-master-key";
    private static final Random random = new Random();
    private static int nextId;

    interface Change {
        void run() throws AVException;
    }

    static AVException attempt(Change change) {
        try {
            change.run();
            return null;
        } catch (AVException e) {
            return e;
        }
    }

    public static void reset() {
        users.clear();
        orders.clear();
        cards.clear();
        smsCodes.clear();
        qqUnionIds.clear();
        AVUser.current = null;
    }

    /**
     * Ids are "user" plus a counter shared with order numbers, such as user1; LeanCloud gives
     * objects 24-character hex ids.
     */
    public static Map<String, Object> newUser(Map<String, Object> fields) {
        Map<String, Object> user = new HashMap<>(fields);
        String objectId = "user" + ++nextId;
        user.put("objectId", objectId);
        user.putIfAbsent("username", objectId);
        users.put(objectId, user);
        return user;
    }

    static Map<String, Object> find(String key, Object value) {
        for (Map<String, Object> user : users.values()) {
            if (value != null && value.equals(user.get(key))) return user;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> authData(Map<String, Object> user) {
        return (Map<String, Map<String, String>>) user.computeIfAbsent("authData", k -> new HashMap<>());
    }

    static Map<String, Object> findByAuthData(String platform, Object id) {
        for (Map<String, Object> user : users.values()) {
            Map<String, String> auth = authData(user).get(platform);
            if (auth != null && auth.get("openid").equals(id)) return user;
        }
        return null;
    }

    /** Finds the user with this platform id, or creates one, and stores the auth data. */
    static Map<String, Object> loginWithAuthData(String platform, Map<String, String> auth) {
        Map<String, Object> user = findByAuthData(platform, auth.get("openid"));
        if (user == null) user = newUser(new HashMap<String, Object>());
        authData(user).put(platform, auth);
        return user;
    }

    static Map<String, Object> me() throws AVException {
        if (AVUser.current == null) throw new AVException(211, "Could not find user.");
        return users.get(AVUser.current.getObjectId());
    }

    static Map<String, Object> loginByPhone(String phone, String password) throws AVException {
        Map<String, Object> user = find("mobilePhoneNumber", phone);
        if (user == null) throw new AVException(211, "Could not find user.");
        if (!password.equals(user.get("password"))) throw new AVException(210, "The username and password mismatch.");
        if (!is(user.get("mobilePhoneVerified"))) throw new AVException(215, "Mobile phone number isn't verified.");
        return user;
    }

    static void signUp(Map<String, Object> fields) throws AVException {
        Object phone = fields.get("mobilePhoneNumber");
        if (find("mobilePhoneNumber", phone) != null) throw new AVException(214, "Mobile phone number taken.");
        if (find("username", fields.get("username")) != null) throw new AVException(202, "Username taken.");
        newUser(fields).put("mobilePhoneVerified", false);
        sendSmsCode((String) phone);
    }

    static void sendSmsCode(String phone) throws AVException {
        if (find("mobilePhoneNumber", phone) == null) throw new AVException(213, "Could not find user.");
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** The user whose phone was sent this code; the code is used up. */
    static Map<String, Object> useSmsCode(String code) throws AVException {
        for (Map.Entry<String, String> sent : smsCodes.entrySet()) {
            if (sent.getValue().equals(code)) {
                smsCodes.remove(sent.getKey());
                return find("mobilePhoneNumber", sent.getKey());
            }
        }
        throw new AVException(603, "Invalid SMS code.");
    }

    /** Membership runs on from the later of now and the current expiry. */
    static void extendMembership(Map<String, Object> user, Object months) {
        Calendar calendar = Calendar.getInstance();
        Date expiry = (Date) user.get("membershipExpiredAt");
        if (expiry != null && expiry.after(calendar.getTime())) calendar.setTime(expiry);
        calendar.add(Calendar.MONTH, Integer.parseInt(months.toString()));
        user.put("membershipExpiredAt", calendar.getTime());
    }

    /** The payment app's part: marks the order with this trade number or prepay id paid. */
    public static void pay(String id) {
        for (Map<String, Object> order : orders.values()) {
            if (id.equals(order.get("outTradeNo")) || id.equals(order.get("prepayId"))) order.put("paid", true);
        }
    }

    /** The chat server's signature: HMAC-SHA1 of appId:clientId::timestamp:nonce under the master key. */
    public static String sign(String clientId, long timestamp, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(MASTER_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String text = APP_ID + ":" + clientId + "::" + timestamp + ":" + nonce;
            return String.format("%040x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean is(Object flag) {
        return Boolean.TRUE.equals(flag);
    }

    private static AVException refused(String message) {
        return new AVException(141, message);
    }

    /** The app's cloud functions, run as the current user. */
    static Object call(String name, Map<String, ?> params) throws AVException {
        Map<String, ?> p = params == null ? new HashMap<String, Object>() : params;
        HashMap<String, Object> result = new HashMap<>();
        Map<String, Object> user;
        switch (name) {
            case "getNonRepetitiveUsername":
                String username = (String) p.get("username");
                for (int i = 1; find("username", username) != null; i++) username = p.get("username") + "" + i;
                return username;
            case "getUserAuthDataByWechatUnionId_v2":
                user = find("wechatUnionId", p.get("unionId"));
                return user == null ? null : new HashMap<>(authData(user).get("weixin"));
            case "getUserAuthDataByQQAccessToken":
                String unionId = qqUnionIds.get(p.get("accessToken"));
                if (unionId == null) throw refused("Invalid QQ access token.");
                user = find("qqUnionId", unionId);
                if (user != null) return new HashMap<>(authData(user).get("qq"));
                result.put("unionId", unionId);
                return result;
            case "didBindHuaweiAccount":
                user = findByAuthData("huawei", p.get("huaweiUserId"));
                return user != null && user != me();
            case "bindHuaweiAccount":
                me().put("bindHuawei", true);
                return true;
            case "giveOneMonthMembershipForAndroidPro":
                user = me();
                if (!is(user.get("bindHuawei")) || is(user.get("didGiveOneMonthMembershipForAndroidPro")))
                    throw refused("The gift is for bound Huawei accounts, once.");
                user.put("didGiveOneMonthMembershipForAndroidPro", true);
                extendMembership(user, 3);
                return true;
            case "getMembershipChargeWechatPrepayId":
            case "getMembershipChargeAlipayOrderString":
                String outTradeNo = "order" + ++nextId;
                Map<String, Object> order = new HashMap<>(p);
                order.put("user", me().get("objectId"));
                order.put("outTradeNo", outTradeNo);
                order.put("prepayId", "wx" + outTradeNo);
                orders.put(outTradeNo, order);
                result.putAll(order);
                result.put("mchId", "1900000109");
                result.put("nonceStr", Long.toHexString(random.nextLong()));
                result.put("orderString", "out_trade_no=" + outTradeNo + "&total_amount=" + p.get("price"));
                return result;
            case "verifyMembershipWechatCharge":
            case "verifyMembershipAlipayCharge":
                user = me();
                order = orders.get(p.get("outTradeNo"));
                if (order == null || !user.get("objectId").equals(order.get("user")) || !is(order.get("paid")) || is(order.get("verified")))
                    throw refused("No paid order to verify.");
                order.put("verified", true);
                extendMembership(user, order.get("months"));
                return true;
            case "membershipChargeByCoins":
                user = me();
                double price = Double.parseDouble((String) p.get("price"));
                double coins = user.get("coins") == null ? 0 : ((Number) user.get("coins")).doubleValue();
                if (coins < price) throw refused("Not enough coins.");
                user.put("coins", coins - price);
                extendMembership(user, p.get("months"));
                return true;
            case "useMembershipCard":
                Map<String, Object> card = cards.get(p.get("code"));
                if (card == null || is(card.get("used"))) throw refused("会员卡无效或已使用");
                card.put("used", true);
                extendMembership(me(), card.get("months"));
                return true;
            case "sign":
                if (!p.get("clientId").equals(me().get("objectId"))) throw refused("Signing only for oneself.");
                long timestamp = System.currentTimeMillis() / 1000;
                String nonce = Long.toHexString(random.nextLong());
                result.put("timestamp", timestamp);
                result.put("nonce", nonce);
                result.put("signature", sign((String) p.get("clientId"), timestamp, nonce));
                return result;
            default:
                throw refused("No such cloud function: " + name);
        }
    }
}
