package com.taltalia.eye.publico.entity;

import java.util.Date;

/**
 * A record search span and file type. Its begin time is also read as the start time.
 */
public class PlaybackQuery {
    private Date beginTime;
    private Date endTime;
    private int fileType;

    public PlaybackQuery() {
    }

    public PlaybackQuery(Date beginTime, Date endTime, int fileType) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getStartTime() {
        return beginTime;
    }

    public void setStartTime(Date startTime) {
        this.beginTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getFileType() {
        return fileType;
    }
}
