/*
 * Formats dates as text with one SimpleDateFormat per thread, because a SimpleDateFormat instance
 * must not be shared across threads.
 */
package com.tapjoy.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {
    public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        public final DateFormat initialValue() {
            // The Z pattern letter appends the zone offset in RFC 822 form, such as +0100.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        }
    };

    static {
        new ThreadLocal<DateFormat>() {
            @Override
            public final DateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
            }
        };
    }

    public static String formatDate(Date date) {
        return dateFormat.get().format(date);
    }
}
