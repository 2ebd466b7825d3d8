/*
 * Holds the parameters of a recording search: a two-word channel bitmask, a target date and time,
 * the number of days to scan from startDay, record and file type filters, and the Device. Date
 * fields are filled either from parsed text by setCurrentDate or for a chosen month by
 * updateCurrentDate, and both recompute dayNum as that month's length. RecordSearcher copies these
 * values into a SearchCondition. RecordResult uses year, month, startDay and dayNum to turn the
 * returned day bits into calendar days.
 */
package com.taltalia.eye.publico.entity;

import com.velvelix.mvpart.util.MonthUtils;
import com.velvelix.mvpart.util.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordQuery implements Serializable {
    /**
     * Created with two words in the constructor; setChanMask writes index 0 or 1 and relies on
     * both existing.
     */
    private long[] chanMask;
    private int day;
    private int dayNum;
    private int fileType;
    private int hour;
    private int minute;
    private int month;
    private int recordType;
    private int year;
    private Device device;

    public long[] getChanMask() {
        return this.chanMask;
    }

    public int getDay() {
        return this.day;
    }

    public int getDayNum() {
        return this.dayNum;
    }

    public Device getDevice() {
        return this.device;
    }

    public int getFileType() {
        return this.fileType;
    }

    public int getHour() {
        return this.hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getMonth() {
        return this.month;
    }

    public int getRecordType() {
        return this.recordType;
    }

    /**
     * startDay has no setter and starts at 1, so searches begin at the first of the month.
     */
    public int getStartDay() {
        return this.startDay;
    }

    public int getYear() {
        return this.year;
    }

    // tag 0 sets bits in the first mask word, any other value in the second
    public void setChanMask(int tag, int... values) {
        int i;
        if (tag == 0) {
            // Bits are only ORed in, never cleared; for example, values 0 and 3 add 9 to the word.
            // A long shift uses only the low six bits of its count, so channel 64 lands on bit 0.
            for (i = 0; i < values.length; i++) {
                long[] masks = this.chanMask;
                masks[0] = masks[0] | (1L << values[i]);
            }
            return;
        }
        for (i = 0; i < values.length; i++) {
            long[] masks = this.chanMask;
            masks[1] = masks[1] | (1L << values[i]);
        }
    }

    public void setCurrentDate(String dateText, String pattern) {
        Date date = DateUtils.parseDate(dateText, new SimpleDateFormat(pattern, Locale.getDefault()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH is zero-based, hence the +1.
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        // dayNum follows the parsed month while startDay stays 1, so a later day search covers the
        // whole month.
        this.dayNum = MonthUtils.getDaysOfMonth(this.year, this.month);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Unlike setCurrentDate, this leaves day, hour and minute as they were.
     */
    public void updateCurrentDate(int year, int month) {
        this.year = year;
        this.month = month;
        this.dayNum = MonthUtils.getDaysOfMonth(year, month);
    }

    private int startDay = 1;
    private int lastAbilityState;

    public int getLastAbilityState() {
        return this.lastAbilityState;
    }

    public void setLastAbilityState(int lastAbilityState) {
        this.lastAbilityState = lastAbilityState;
    }

    public RecordQuery() {
        this.chanMask = new long[]{0, 0};
    }
}
