/*
 * Checks membership from a user's fields and builds the signature a WeChat Pay request needs
 * before it is sent.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.avos.avoscloud.AVUser;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Utils {
    public static boolean isVip(AVUser user) {
        Date expiry = user.getDate("membershipExpiredAt");
        // Lifetime membership wins; otherwise a missing or past expiry means the user is not a
        // member.
        return user.getBoolean("lifetimeMembership") || (expiry != null && expiry.after(new Date()));
    }

    /** WeChat Pay's app-side signature: MD5 of the fields sorted by name, then the merchant key, upper case. */
    public static String getSign(PayReq req) {
        String text = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + Constant.WX_API_KEY;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032X pads the result to 32 hex digits, so a
            // digest whose first byte is zero keeps its leading zeros.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
