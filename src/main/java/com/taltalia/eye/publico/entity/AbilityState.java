package com.taltalia.eye.publico.entity;

/**
 * The outcome of an ability read: 0 from the cache, 1 read from the device, 2 the read gave
 * nothing; with the ability bytes.
 */
public class AbilityState {
    private final int state;
    private final byte[] data;

    public AbilityState(int state, byte[] data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public byte[] getData() {
        return data;
    }
}
