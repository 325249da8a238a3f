package com.ralnevel.tools.set;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/** App-wide state: the token of the signed-in user, sent with every request. */
public class AppSet {
    public static String token;
    public static Activity activity;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
