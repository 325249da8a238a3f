package com.ralnevel.tools.toolbox;

import java.util.Locale;

public class Tools {

    /** "mm:ss" for a time in ms, "hh:mm:ss" from one hour on or when showHour is set. */
    public static String generateTime(int ms, boolean showHour) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0 || showHour) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
