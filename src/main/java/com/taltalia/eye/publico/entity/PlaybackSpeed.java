package com.taltalia.eye.publico.entity;

/**
 * A playback speed: direction (0 normal, -2 rewind, 1 forward; also read as the level), speed n
 * for x2^n, and its label.
 */
public class PlaybackSpeed {
    public static final PlaybackSpeed NORMAL = new PlaybackSpeed(0, 0, "x1");
    public static final PlaybackSpeed DEFAULT = NORMAL;

    private final int direction;
    private final int speed;
    private final String label;

    public PlaybackSpeed(int direction, int speed, String label) {
        this.direction = direction;
        this.speed = speed;
        this.label = label;
    }

    public int getDirection() {
        return direction;
    }

    public int getLevel() {
        return direction;
    }

    public int getSpeed() {
        return speed;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSame(PlaybackSpeed other) {
        return other != null && direction == other.direction && speed == other.speed;
    }
}
