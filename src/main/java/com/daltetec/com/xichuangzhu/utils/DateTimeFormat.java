/*
 * Formats a date as a four-digit year, month and day joined by dashes, with a fresh formatter on
 * each call because SimpleDateFormat keeps state.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormat {
    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
