/*
 * Dialog button listener that finishes MainActivity when pressed.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    ExitDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
