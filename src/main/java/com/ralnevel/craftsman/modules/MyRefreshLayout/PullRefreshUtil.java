package com.ralnevel.craftsman.modules.MyRefreshLayout;

/**
 * Turns the two pull directions of a PullRefreshView on or off.
 */
public class PullRefreshUtil {

    public static void setRefresh(PullRefreshView view, boolean down, boolean up) {
        view.downEnabled = down;
        view.upEnabled = up;
    }
}
