package com.taltalia.eye.publico.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A window's playback search: the file type (255 all) and its span. The span is kept as start
 * and end ("yyyy-MM-dd HH:mm:ss") and as the search date ("yyyy-MM-dd HH:mm"); a search date
 * spans from that minute to the end of its day.
 */
public class PlaybackSearchInfo implements Serializable {
    private int type;
    private String startTime;
    private String endTime;
    private String searchDate;

    public PlaybackSearchInfo(int type, String startTime, String endTime) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.searchDate = startTime == null || startTime.length() < 16 ? startTime : startTime.substring(0, 16);
    }

    public PlaybackSearchInfo(int type, String searchDate) {
        this.type = type;
        setSearchDate(searchDate);
    }

    /** All types, from the start of today. */
    public static PlaybackSearchInfo getDefaultInstance() {
        return new PlaybackSearchInfo(255, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 00:00");
    }

    public int getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        this.startTime = searchDate + ":00";
        this.endTime = searchDate.split(" ")[0] + " 23:59:59";
    }
}
