/*
 * Click listener that stops the APK download and closes the shared download dialog, if one is
 * shown.
 */
package com.huawei.ahdp;

import android.view.View;

import com.huawei.ahdp.service.LibHDP;

final class DialogDismissListener implements View.OnClickListener {
    DialogDismissListener() {
    }

    @Override
    public final void onClick(View view) {
        // Clears the LibHDP download flag before the dialog is closed.
        LibHDP.downFlag = false;
        if (MainActivity.downloadDialog != null) {
            MainActivity.downloadDialog.dismiss();
        }
    }
}
