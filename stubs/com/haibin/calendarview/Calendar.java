package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Stand-in for the CalendarView library's day object, not the vendor's code: just the year, month
 * and day its callers set, and a text form used as a map key.
 */
public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%04d%02d%02d", year, month, day);
    }
}
