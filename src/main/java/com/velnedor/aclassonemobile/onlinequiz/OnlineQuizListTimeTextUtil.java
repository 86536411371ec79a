/*
 * Lazily created singleton that counts whole calendar days from today to a server end timestamp.
 * Both dates are cut to "yyyy/MM/dd" first, so a deadline later today gives 0 and one yesterday
 * gives -1. Any parse failure or other throwable returns 0.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlineQuizListTimeTextUtil {

    private static OnlineQuizListTimeTextUtil instance = null;

    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public synchronized static OnlineQuizListTimeTextUtil getInstance() {
        if (instance == null) {
            instance = new OnlineQuizListTimeTextUtil();
        }
        return instance;
    }

    public Long parseDateLine(String endDateTime) {
        try {
            // 先轉成 yyyy/MM/dd 去除時間部分，再計算相差天數
            String endDate = DATE_PARSER.format(SERVER_DATE_PARSER.parse(endDateTime));
            String currentDate = DATE_PARSER.format(new Date());
            // Rounding the floating-point division absorbs the one-hour difference a
            // daylight-saving change puts between two midnights. For example, 23 hours divided by
            // 24 rounds to 1 day.
            long day = Math.round((DATE_PARSER.parse(endDate).getTime() - DATE_PARSER.parse(currentDate).getTime()) / (24.0 * 60 * 60 * 1000));
            return day;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        // Reached only after an exception has been caught, so a failure looks the same as "due
        // today".
        return 0L;
    }
}
