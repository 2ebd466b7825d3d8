/*
 * Counts the days of a month, with leap years taken into account: month 2 of a leap year gives 29.
 */
package com.velvelix.mvpart.util;

import java.util.Calendar;

public final class MonthUtils {

    private MonthUtils() {
    }

    /**
     * Days in the month; month is 1-based.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
