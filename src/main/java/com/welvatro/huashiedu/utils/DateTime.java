/*
 * Formats a Date or epoch milliseconds with the given pattern in the device's default locale,
 * creating a new formatter on every call.
 */
package com.welvatro.huashiedu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateTime {

    public static String getDateFormated(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDateFormated(String pattern, long millis) {
        return getDateFormated(pattern, new Date(millis));
    }
}
