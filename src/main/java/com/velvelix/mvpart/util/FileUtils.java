package com.velvelix.mvpart.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folders; each path ends with a separator so callers append file names.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The root of the app's own files: snapshots and recordings live below it.
     */
    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getStoragePath(Context context) {
        return getRootPath(context);
    }

    /**
     * Snapshots (JPEG) saved by the live preview and playback pages; listed on the file page.
     */
    public static String getPicturePath(Context context) {
        return getRootPath(context) + "picture" + File.separator;
    }

    /**
     * Local recordings saved by the live preview and playback pages; listed on the file page.
     */
    public static String getVideoPath(Context context) {
        return getRootPath(context) + "video" + File.separator;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }
}
