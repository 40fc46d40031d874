/*
 * Click listener whose onClick does nothing, whatever dialog or button index it gets.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;

final class FileDialogNoOpListener implements DialogInterface.OnClickListener {
    FileDialogNoOpListener(FileDialog unused) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
