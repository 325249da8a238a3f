/*
 * Keeps at most one AlertDialog per instance: showDialog dismisses the previous one, then shows a
 * message with a single positive button.
 */
package com.ralnevel.tools.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A message with one button; the button's listener decides when to dismiss. */
public class CommonDialog {
    private final Context context;
    private AlertDialog dialog;

    public CommonDialog(Context context) {
        this.context = context;
    }

    public void showDialog(String message, String button, View.OnClickListener listener) {
        dismissDialog();
        // Passing null to the builder only creates the button; its click handling is set below.
        dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).create();
        dialog.show();
        // getButton gives the button only after show. Setting the listener on the button replaces
        // the builder's dismiss-on-click, so the dialog stays open until the listener or
        // dismissDialog closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
