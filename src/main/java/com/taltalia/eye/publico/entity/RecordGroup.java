package com.taltalia.eye.publico.entity;

import com.Player.Source.TVideoFile;

import java.util.Date;
import java.util.List;

/**
 * The recordings found for one window, the span they were searched in, and where its playback
 * stands: the file playing, the play time and a pending seek (ms into the file).
 */
public class RecordGroup {
    private final List<TVideoFile> files;
    private final Date startTime;
    private final Date endTime;
    private int fileIndex;
    private long seekTime;
    private long resumeTime;
    private long playTime;
    private boolean needSeek;

    public RecordGroup(List<TVideoFile> files, Date startTime, Date endTime) {
        this.files = files;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public List<TVideoFile> getFiles() {
        return files;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /** Null when there is no file at the current index. */
    public TVideoFile getCurrentFile() {
        return files != null && fileIndex >= 0 && fileIndex < files.size() ? files.get(fileIndex) : null;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public boolean isNeedSeek() {
        return needSeek;
    }

    public void setNeedSeek(boolean needSeek) {
        this.needSeek = needSeek;
    }
}
