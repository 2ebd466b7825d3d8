package com.taltalia.eye.publico.entity;

import java.util.List;

/**
 * A picture search of one window: the device, the span it searches and the pictures found,
 * which are also what the time shaft shows.
 */
public class SearchResult extends PlaybackQuery {
    private String deviceId;
    private List files;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List getFiles() {
        return files;
    }

    public void setFiles(List files) {
        this.files = files;
    }

    public List getTimeShaftData() {
        return files;
    }
}
