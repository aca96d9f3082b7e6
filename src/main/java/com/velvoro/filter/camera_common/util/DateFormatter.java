package com.velvoro.filter.camera_common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time format of the notice server's queries, in UTC.
 */
public class DateFormatter {

    public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
