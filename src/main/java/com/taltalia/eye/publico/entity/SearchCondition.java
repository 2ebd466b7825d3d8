/*
 * Holds the parameters of a record-day search, filled in by the setters and then handed back as
 * the same object by build. The day count, record type and file type are stored as char, so the
 * getters return them widened to int, in the range 0 to 65535.
 */
package com.taltalia.eye.publico.entity;

/**
 * A record-day search: channels (two 64-bit masks), month, number of days, record and file type.
 */
public class SearchCondition {
    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show here.
     */
    private long[] chanMask;
    private SearchDate date;
    private char dayNum;
    private char recordType;
    private char fileType;

    public void setChanMask(long[] chanMask) {
        this.chanMask = chanMask;
    }

    public void setDate(SearchDate date) {
        this.date = date;
    }

    public void setDayNum(char dayNum) {
        this.dayNum = dayNum;
    }

    public void setRecordType(char recordType) {
        this.recordType = recordType;
    }

    public void setFileType(char fileType) {
        this.fileType = fileType;
    }

    /**
     * Returns this same object; the setters return void, so they cannot be chained.
     */
    public SearchCondition build() {
        return this;
    }

    public long[] getChanMask() {
        return chanMask;
    }

    public SearchDate getDate() {
        return date;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getFileType() {
        return fileType;
    }
}
