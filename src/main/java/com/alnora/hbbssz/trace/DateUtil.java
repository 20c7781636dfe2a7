/*
 * Static helpers that give the current time in milliseconds and format a millisecond time as date,
 * hour and minute in the default locale.
 */
package com.alnora.hbbssz.trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static long getMillis() {
        return System.currentTimeMillis();
    }

    public static String getFootLineTimeString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
