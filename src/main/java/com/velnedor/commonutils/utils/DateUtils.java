package com.velnedor.commonutils.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time-stamp strings.
 */
public class DateUtils {

    /** Time stamps sort as text in time order. */
    public static final String TIME_STAMP_PATTERN = "yyyyMMddHHmmss";

    public static String getCurrentDateString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * The time stamp of now.
     */
    public static String getTimeStampString() {
        return getTimeStampString(0);
    }

    /**
     * The time stamp of now plus the given seconds.
     */
    public static String getTimeStampString(int offsetSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, offsetSeconds);
        return new SimpleDateFormat(TIME_STAMP_PATTERN, Locale.US).format(calendar.getTime());
    }

    /**
     * The date part of an IES time stamp: "2015-06-30 23:59:00" gives "2015-06-30".
     */
    public static String getIESTimeStampDatePart(String iesTimeStamp) {
        if (iesTimeStamp == null) {
            return "";
        }
        String timeStamp = iesTimeStamp.trim();
        int separatorIndex = timeStamp.indexOf(' ');
        if (separatorIndex < 0) {
            separatorIndex = timeStamp.indexOf('T');
        }
        return separatorIndex < 0 ? timeStamp : timeStamp.substring(0, separatorIndex);
    }

}
