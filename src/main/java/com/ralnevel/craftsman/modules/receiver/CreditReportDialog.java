package com.ralnevel.craftsman.modules.receiver;

import android.app.Dialog;
import android.content.Context;

/**
 * A question to confirm, with a cancel button that just closes it.
 */
public class CreditReportDialog {

    public static class Builder extends AgainLoginDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Dialog creates() {
            builder.setNegativeButton("取消", null);
            return builder.create();
        }
    }
}
