/*
 * Keeps a process-wide handle to the running application and a shared list of its live activities.
 * onCreate stores the instance and registers lifecycle callbacks, so each activity is added when
 * it is created and removed when it is destroyed. getInstance returns null until onCreate has run.
 */
package com.velvelix.mvpart;

import android.app.Activity;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseApp extends MultiDexApplication {

    private static BaseApp instance;
    /**
     * Holds activities in creation order. getActivities hands out this same list, so callers see
     * later adds and removes.
     */
    private static List activities = new ArrayList();
    private static List pendingActivities = new ArrayList();

    public static BaseApp getInstance() {
        return instance;
    }


    public List getActivities() {
        return activities;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Track every live activity of the application
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity != null) {
                    activities.add(activity);
                }

            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            // Removal happens on destroy, not on stop, so stopped activities stay listed.
            public void onActivityDestroyed(Activity activity) {
                if (activity != null) {
                    activities.remove(activity);
                }

            }
        });
    }

}
