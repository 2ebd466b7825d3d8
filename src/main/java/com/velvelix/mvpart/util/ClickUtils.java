package com.velvelix.mvpart.util;

import android.os.SystemClock;

/**
 * Tells a second tap within half a second from a real one, so a double tap runs an action once.
 */
public final class ClickUtils {

    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime;
    private static int lastViewId;

    private ClickUtils() {
    }

    public static boolean isFastClick() {
        return isFastClick(0);
    }

    /**
     * True when the same view was tapped less than the interval ago; another view always passes.
     */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        lastViewId = viewId;
        return fast;
    }
}
