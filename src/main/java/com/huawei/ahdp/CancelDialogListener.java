/*
 * Dialog button listener that cancels its dialog; the activity passed to the constructor is not
 * kept.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(MainActivity mainActivity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Calls cancel rather than dismiss, so any cancel listener set on the dialog also runs.
        dialogInterface.cancel();
    }
}
