package com.taltalia.eye.publico.entity;

import java.io.Serializable;

/**
 * One local picture or recording: its path, its type (0 picture, 1 recording) and when it was
 * made.
 */
public class FileItem implements Serializable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private final String path;
    private final int type;
    private final long time;

    public FileItem(String path, int type, long time) {
        this.path = path;
        this.type = type;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
