package com.velvelix.mvpart.util;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The first four bytes as a little-endian int (the device's byte order); fewer bytes fill the low end.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < Math.min(4, bytes.length); i++) {
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
