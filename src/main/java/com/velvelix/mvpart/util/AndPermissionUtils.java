package com.velvelix.mvpart.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runs an action that needs a runtime permission when it is granted; otherwise asks for the
 * permission, and the user's next try runs it.
 */
public final class AndPermissionUtils {

    private static final int REQUEST_CODE = 0x5E;

    public static class SimpleRequestPermission {

        protected final Activity activity;

        public SimpleRequestPermission(Activity activity) {
            this.activity = activity;
        }

        public void onRequestPermissionSuccess() {
        }
    }

    private AndPermissionUtils() {
    }

    /**
     * The camera, for the QR scanner.
     */
    public static void requestPermission(Activity activity, SimpleRequestPermission request) {
        request(activity, request, android.Manifest.permission.CAMERA);
    }

    /**
     * Storage, for snapshots and saved pictures.
     */
    public static void requestStoragePermission(Activity activity, SimpleRequestPermission request) {
        request(activity, request, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void request(Activity activity, SimpleRequestPermission request, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                || android.os.Build.VERSION.SDK_INT >= 29 && permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            request.onRequestPermissionSuccess();
        } else {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }
}
