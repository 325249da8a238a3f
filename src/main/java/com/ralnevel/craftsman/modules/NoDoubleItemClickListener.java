/*
 * Debounces clicks with three checks that differ only in window (2000, 500, 5000 ms) and share one
 * static timestamp, so an accepted call to any of them restarts the window for all.
 */
package com.ralnevel.craftsman.modules;

public class NoDoubleItemClickListener {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Rejected calls leave the stamp alone: after an accepted call at 0, calls at 1500 and
        // 2100 return true, then false.
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isDoubleClick5000() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 5000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
