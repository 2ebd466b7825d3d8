/*
 * Carries the outcome of a record-day search: a status code, the raw returned bytes and a map of
 * days that have recordings. After data is set, applyMask decodes it against the RecordQuery that
 * produced it. That call replaces results with calendar days keyed by their string form.
 */
package com.taltalia.eye.publico.entity;

import com.haibin.calendarview.Calendar;
import com.velvelix.mvpart.util.DensityUtil;
import com.velvelix.mvpart.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RecordResult {
    private byte[] data;
    private int mask;
    private Map results;
    private int status;

    private Calendar makeCalendarDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    public RecordResult(int mask) {
        // results starts empty, so getResults is usable before applyMask has run or when it skips.
        this.results = new HashMap();
        this.mask = mask;
    }

    public int getMask() {
        return this.mask;
    }

    public byte[] getData() {
        return this.data;
    }

    public Map getResults() {
        return this.results;
    }

    public int getStatus() {
        return this.status;
    }

    // each set bit of the returned data marks a day with records, starting at the query's start day
    public void applyMask(RecordQuery recordQuery) {
        if (this.data != null && recordQuery != null) {
            // The bytes are folded into one int, so at most 32 days can be flagged.
            int dayBits = DensityUtil.bytesToInt(this.data);
            Logger.debug("iRetData = " + dayBits);
            int year = recordQuery.getYear();
            int month = recordQuery.getMonth();
            int startDay = recordQuery.getStartDay();
            Map days = new HashMap();
            for (int i = 0; i < recordQuery.getDayNum(); i++) {
                // Bit i maps to startDay plus i; with dayBits 5 and startDay 1, days 1 and 3 are
                // added.
                if (((1 << i) & dayBits) != 0) {
                    Calendar day = makeCalendarDay(year, month, startDay);
                    days.put(day.toString(), day);
                }
                startDay++;
            }
            this.results = days;
        }
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
