/*
 * Static logging calls for the app. debug, info and log go to the logger held by LogHolder, while
 * warn and error write straight to android.util.Log. The tag "eye" is used unless one is given.
 * Each message passes through String.valueOf, so null is logged as "null".
 */
package com.velvelix.mvpart.util;

import app.logging.LogHolder;

/**
 * Static log calls of the app; each one hands on to the logger that app.logging.LogHolder holds.
 */
public final class Logger {

    private static final String TAG = "eye";

    private Logger() {
    }

    public static void debug(String msg) {
        LogHolder.getInstance().debug(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        LogHolder.getInstance().info(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        LogHolder.getInstance().info(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same as debug; the two-argument form lets the caller choose the tag.
     */
    public static void log(String msg) {
        LogHolder.getInstance().debug(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        LogHolder.getInstance().debug(tag, String.valueOf(msg));
    }
}
