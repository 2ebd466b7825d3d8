package com.taltalia.eye.publico.entity;

/**
 * Flags of a record search: 4 forces playback stream 0, 64 treats the found files as one span,
 * 128 is passed to the search and keeps the files' create modes.
 */
public class RecordFilter {
    private final int flags;

    public RecordFilter(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
}
