package com.taltalia.eye.publico.entity;

/**
 * The month of a record-day search and its first day.
 */
public class SearchDate {
    private final int year;
    private final int month;
    private final int startDay;

    public SearchDate(int year, int month, int startDay) {
        this.year = year;
        this.month = month;
        this.startDay = startDay;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getStartDay() {
        return startDay;
    }
}
