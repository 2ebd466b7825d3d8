package com.velvelix.mvpart.util;

import app.preview.state.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts in the app's search format, "yyyy-MM-dd HH:mm" (SystemUtils).
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String format(Date date) {
        return SystemUtils.formatDateTime(date);
    }

    public static String formatDate(Date date) {
        return SystemUtils.formatDateTime(date);
    }

    public static Date parseDate(String text) {
        return SystemUtils.parseDateTime(text);
    }

    /**
     * Null when the text does not match the format.
     */
    public static Date parseDate(String text, SimpleDateFormat format) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Milliseconds of the text; 0 when it cannot be read.
     */
    public static long parse(String text) {
        Date date = SystemUtils.parseDateTime(text);
        return date == null ? 0L : date.getTime();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
