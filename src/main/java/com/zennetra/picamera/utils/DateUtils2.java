package com.zennetra.picamera.utils;

/**
 * Date-text helpers of the players, whose dates are yyyyMMdd text (a month is yyyyMM).
 */
public class DateUtils2 {

    /**
     * yyyyMM of a yyyyMMdd... text; shorter text is returned as is.
     */
    public static String getMonthText(String dateText) {
        if (dateText == null || dateText.length() < 6) {
            return dateText;
        }
        return dateText.substring(0, 6);
    }

    public static String toMonthText(String dateText) {
        return getMonthText(dateText);
    }

    public static String toMonthKey(String dateText) {
        return getMonthText(dateText);
    }

    /**
     * The day (yyyyMMdd) of a yyyyMMdd... text.
     */
    public static String toDayStart(String dateText) {
        if (dateText == null || dateText.length() < 8) {
            return dateText;
        }
        return dateText.substring(0, 8);
    }

    /**
     * The day of month (dd) of a yyyyMMdd... text; shorter text is returned as is.
     */
    public static String getDayText(String dateText) {
        if (dateText == null || dateText.length() < 8) {
            return dateText;
        }
        return dateText.substring(6, 8);
    }
}
