package com.velvelix.mvpart.util;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * A colour is light when its perceived brightness is past the middle, so dark text reads on it.
     */
    public static boolean isLight(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }
}
