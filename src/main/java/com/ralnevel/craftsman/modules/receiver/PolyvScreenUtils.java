/*
 * Static helpers that switch a video activity between portrait and landscape and hide or restore
 * the system bars; setPortrait undoes what the two hide methods set.
 */
package com.ralnevel.craftsman.modules.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

/**
 * Orientation and full-screen switches of the video screen.
 */
public class PolyvScreenUtils {

    /**
     * Reads the current configuration, so it reports the orientation in effect rather than one
     * just requested.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait, with the status and navigation bars shown again. */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setSystemUiVisibility replaces the whole flag set, so this clears every flag
        // hideNavigationBar set at once.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideNavigationBar(Activity activity) {
        // With sticky immersive mode, a swipe shows the bars briefly and they then hide again on
        // their own.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
