/*
 * Keeps the single application object in a static field once onCreate runs, and a registry of
 * activities by name so that one screen can finish another. getInstance returns null before
 * onCreate has run.
 */
package com.ralnevel.craftsman;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * The application. Keeps activities by name so that another screen can close them.
 */
public class WuYeApplication extends Application {
    private static WuYeApplication instance;
    /**
     * Keyed by name, so registering a second activity under the same name replaces the first.
     */
    private final Map<String, Activity> destroyMap = new HashMap<>();

    public static WuYeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addDestroyActivity(Activity activity, String activityName) {
        destroyMap.put(activityName, activity);
    }

    public void destroyActivity(String activityName) {
        // remove both looks the name up and unregisters it, so each name finishes its activity at
        // most once; an unknown name does nothing.
        Activity activity = destroyMap.remove(activityName);
        if (activity != null) {
            activity.finish();
        }
    }
}
