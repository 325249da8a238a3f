package com.ralnevel.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;

import stubserver.AppHost;
import stubserver.StubServer;

/** Test support: how the shown list (lv_share in pv_refresh) pages as a user drags it. */
public final class Paging {

    private Paging() {
    }

    /** Drags the list down from its top (dy > 0) or up from its bottom. */
    private static void pull(AppHost host, int dy) {
        View pv = host.view("pv_refresh");
        ListView list = host.view("lv_share");
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        host.follow();
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 130 - dy / 2, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, 130 + dy / 2, 0));
        }
    }

    /**
     * With 11 more items: pull-down shows page 1, a pull-up with the network down fails, the next adds page 2,
     * pull-down starts over; none: no-data view.
     */
    public static void check(AppHost host, String items) {
        ListView list = host.view("lv_share");
        assertTrue(host.waitFor(() -> list.getAdapter() != null, 5000));
        int shown = list.getCount();
        JsonArray all = StubServer.state().getAsJsonArray(items);
        for (int i = 0; i < 11; i++) {
            all.add(all.get(0).deepCopy());
        }
        for (int dy : new int[]{240, -240, 240}) {
            Object adapter = list.getAdapter();
            int rows = list.getCount();
            if (dy < 0) {
                host.toast();
                StubServer.offline(true);
                pull(host, dy);
                assertTrue(host.waitFor(() -> host.toast() != null, 5000));
                StubServer.offline(false);
            }
            pull(host, dy);
            assertTrue(host.waitFor(() -> list.getAdapter() != adapter || list.getCount() != rows, 5000));
            assertEquals(dy > 0 ? 10 : Math.min(shown + 11, 20), list.getCount());
        }
        StubServer.state().add(items, new JsonArray());
        pull(host, 240);
        assertTrue(host.waitFor(() -> host.view("ll_not_data").isShown(), 5000));
    }
}
