/*
 * Static network checks, each a direct call into SystemUtils with the given context; isConnected
 * and isNetworkAvailable make the same call, so they always give the same answer.
 */
package com.velvelix.mvpart.util;

import android.content.Context;

import app.preview.state.SystemUtils;

public final class NetworkUtils {

    /**
     * Private, so the class is only used through its static methods.
     */
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return SystemUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return SystemUtils.isNetworkAvailable(context);
    }

    public static boolean isMobileConnected(Context context) {
        return SystemUtils.isMobileConnected(context);
    }
}
