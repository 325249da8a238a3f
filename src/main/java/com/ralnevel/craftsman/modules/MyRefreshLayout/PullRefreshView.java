/*
 * Sees touches before its first child does: onInterceptTouchEvent records where each gesture
 * starts and takes it over once it moves past the touch slop in a direction the list cannot scroll
 * further. onTouchEvent then moves the list with the finger and, on release, springs it back and
 * calls the matching listener if the pull went far enough. From that call until refreshFinish,
 * refreshing blocks new pulls, and more, set through isMore, gates pull-up.
 */
package com.ralnevel.craftsman.modules.MyRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling list. Pulling down at its top asks for a reload, pulling up at its bottom
 * asks for the next page (while there is one). The list follows the finger at half speed and a
 * pull past 60dp counts on release.
 */
public class PullRefreshView extends FrameLayout {

    public interface OnPullDownRefreshListener {
        void onRefresh();
    }

    public interface OnPullUpRefreshListener {
        void onRefresh();
    }

    /**
     * Set by PullRefreshUtil.setRefresh in the same package; both start false, so no pull works
     * until it is called.
     */
    boolean downEnabled;
    boolean upEnabled;
    /**
     * Starts false, so pull-up stays off until isMore(true) is called.
     */
    private boolean more;
    private boolean refreshing;
    /**
     * The direction of the gesture being handled, fixed when it is intercepted.
     */
    private boolean pullDown;
    private float startY;
    private final int touchSlop;
    private final float threshold;
    private OnPullDownRefreshListener downListener;
    private OnPullUpRefreshListener upListener;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // For example, on density 2 the halved pull must reach 120 pixels, which means 240 pixels
        // of finger movement.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener listener) {
        downListener = listener;
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        upListener = listener;
    }

    public void isMore(boolean more) {
        this.more = more;
    }

    public void refreshFinish() {
        refreshing = false;
    }

    private View list() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a load is running, every gesture goes straight to the list.
        if (refreshing || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture's start is recorded, since a later move may be taken over.
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - startY;
            // canScrollVertically(-1) false means the list is at its top; the slop leaves taps and
            // small jitters to the list.
            if (dy > touchSlop && downEnabled && downListener != null && !list().canScrollVertically(-1)) {
                pullDown = true;
                return true;
            }
            // Pull-up also needs more to be true and the list to be at its bottom.
            if (dy < -touchSlop && upEnabled && more && upListener != null && !list().canScrollVertically(1)) {
                pullDown = false;
                return true;
            }
        }
        return false;
    }

    /** Gets only the gestures that onInterceptTouchEvent took, from their first move on. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The distance from the start in the pull direction, halved and floored at 0, so moving
        // back past the start never drags the list the wrong way; for example, 200 pixels down
        // gives 100.
        float pulled = pullDown ? (ev.getY() - startY) / 2 : (startY - ev.getY()) / 2;
        pulled = Math.max(pulled, 0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                list().setTranslationY(pullDown ? pulled : -pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The list springs back on release or cancel, whether or not the pull counts.
                list().animate().translationY(0).start();
                // A cancel never triggers a load.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    // Set before the listener runs; new gestures are ignored until refreshFinish
                    // clears it.
                    refreshing = true;
                    if (pullDown) {
                        downListener.onRefresh();
                    } else {
                        upListener.onRefresh();
                    }
                }
                return true;
        }
        return false;
    }
}
