/*
 * Dialog button listener that finishes the owning FileDialog on any click, whatever button index
 * it gets.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;

final class FileDialogDismissListener implements DialogInterface.OnClickListener {
    private FileDialog dialog;

    FileDialogDismissListener(FileDialog fileDialog) {
        this.dialog = fileDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.finish();
    }
}
