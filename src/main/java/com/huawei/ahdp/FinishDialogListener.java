/*
 * Dialog click listener that finishes the given MainActivity; the which argument is ignored, so
 * every button does the same.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    FinishDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
