/*
 * Dialog button listener that refuses an invalid certificate: it turns warnings back on, ends the
 * progress indicator and marks the operation as cancelled.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

import com.huawei.ahdp.utils.Log;

final class InvalidCertListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    InvalidCertListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Log.w("MainActivity", "Login WI failed, Warning:the certificate is invalid.");
        this.activity.ignoreCert = false;
        this.activity.certWarningEnabled = true;
        MainActivity.notifyProgressDone();
        // A loader that has already started sees this flag after its network call and stops there.
        this.activity.cancelRequested = true;
    }
}
