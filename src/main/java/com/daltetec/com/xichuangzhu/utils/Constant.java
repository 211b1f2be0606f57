/*
 * Holds the WeChat values that Utils.getSign and WXPayEntryActivity read.
 */
package com.daltetec.com.xichuangzhu.utils;

public class Constant {
    /** The app's WeChat app id and the WeChat Pay merchant's API key, as the merchant platform sets them. */
    public static final String WX_APP_ID = "wx0000000000000000";
    /**
     * Appended last, as key=, to the text that Utils.getSign hashes.
     */
    public static final String WX_API_KEY = "00000000000000000000000000000000";
}
