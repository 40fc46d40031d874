/*
 * Behaves like the dismiss listener: a click on its dialog button calls finish on the FileDialog.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;

final class FileDialogFinishListener implements DialogInterface.OnClickListener {
    private FileDialog dialog;

    FileDialogFinishListener(FileDialog fileDialog) {
        this.dialog = fileDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.finish();
    }
}
