/*
 * Stand-in for the com.hjq toast library (not served by any registry); not its code.
 * Only the members this app calls: init once in the Application, then show a text or a string
 * resource as an Android Toast on the main thread.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application application;
    private static Handler handler;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId) {
        show(application.getString(resId));
    }

    public static void show(CharSequence text) {
        handler.post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }
}
