/*
 * Sets up the activity's framework action bar, and does nothing when the window has none. The
 * title and the up arrow are always set. When rightText is given, a centred TextView with 16 dp
 * padding on each side becomes the bar's custom view at its end edge.
 */
package com.ralnevel.tools.widgets;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevel.tools.toolbox.system.DeviceAttribute;

/**
 * Sets up the window's action bar: title, the "up" arrow (BaseActivity finishes on it) and an
 * optional clickable text on the right.
 */
public class ActionBarManager {

    public static void init(Activity activity, String title, boolean back, String rightText,
                            View.OnClickListener rightListener) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(back);
        // A null rightText adds no custom view and leaves any earlier one as it was.
        if (rightText != null) {
            // The themed context gives the text the action bar's style rather than the activity's.
            TextView right = new TextView(actionBar.getThemedContext());
            int padding = DeviceAttribute.dip2px(activity, 16);
            right.setPadding(padding, 0, padding, 0);
            right.setText(rightText);
            right.setGravity(Gravity.CENTER);
            right.setOnClickListener(rightListener);
            // The view wraps its text in width and takes the bar's full height; END pins it to the
            // right edge in a left-to-right layout.
            actionBar.setCustomView(right, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
            // Without this call, the custom view is set but not shown.
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
}
