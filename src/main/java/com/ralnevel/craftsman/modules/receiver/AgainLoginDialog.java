/*
 * Wraps an AlertDialog.Builder in a chainable builder whose dialog the user can close only through
 * its button; the field is protected so subclasses can add buttons before creating.
 */
package com.ralnevel.craftsman.modules.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A notice with one button that must be answered.
 */
public class AgainLoginDialog {

    public static class Builder {
        protected final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * setCancelable(false) makes back presses and outside touches do nothing; each call builds
         * a new dialog.
         */
        public Dialog creates() {
            builder.setCancelable(false);
            return builder.create();
        }
    }
}
