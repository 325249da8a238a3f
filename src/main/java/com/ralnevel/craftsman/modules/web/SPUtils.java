/*
 * Reads and writes the app's default SharedPreferences, choosing the typed put from the value's
 * runtime class.
 */
package com.ralnevel.craftsman.modules.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small saved values (phone, password, flags). Shares the default preferences with
 * PreferenceUtils.
 */
public class SPUtils {

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type ends up here and must be a String; a null value reaches putString,
            // which removes the key.
            editor.putString(key, (String) value);
        }
        // apply saves to disk in the background; the getters see the change at once.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string; the getBoolean below reads them as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
