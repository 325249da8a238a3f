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
    private final Map<String, Activity> destoryMap = new HashMap<>();

    public static WuYeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    public void destoryActivity(String activityName) {
        Activity activity = destoryMap.remove(activityName);
        if (activity != null) {
            activity.finish();
        }
    }
}
