package com.taltalia.eye.publico.entity;

/**
 * A device's ability bytes, kept after the first read. The bytes are read as a little-endian bit
 * set: getState(mask) is 1 when every bit of mask is set, 2 when any is missing, 3 with no data.
 */
public class AbilityCache {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getState(int mask) {
        if (data == null) {
            return 3;
        }
        int bits = 0;
        for (int i = 0; i < data.length && i < 4; i++) {
            bits |= (data[i] & 0xff) << (8 * i);
        }
        return (bits & mask) == mask ? 1 : 2;
    }
}
