/*
 * Dialog button listener that starts a new server connection and then closes the dialog.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    ReconnectClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Called before dismiss, so the connection starts while the dialog is still open.
        this.activity.connectToServer();
        dialogInterface.dismiss();
    }
}
