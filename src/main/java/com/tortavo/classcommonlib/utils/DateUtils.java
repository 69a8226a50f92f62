package com.tortavo.classcommonlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /** Seconds as "HH:mm:ss". */
    public static String sTohms(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "yyyy-MM-dd HH:mm:ss" as milliseconds since 1970; null when it doesn't parse. */
    public static Long dateToStampL(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Milliseconds as the device shows a message time: "HH:mm" today, "MM-dd HH:mm" this year,
     * else "yyyy-MM-dd HH:mm".
     */
    public static String stampToHMForSys(String stamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(Long.parseLong(stamp));
        Calendar now = Calendar.getInstance();
        String pattern = "yyyy-MM-dd HH:mm";
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.ROOT).format(time.getTime());
    }
}
