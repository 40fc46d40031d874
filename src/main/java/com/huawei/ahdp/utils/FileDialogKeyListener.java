/*
 * Makes the back key walk a FileDialog upward: at the root path "/" it finishes the dialog, and
 * anywhere else it browses to parentPath.
 */
package com.huawei.ahdp.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FileDialogKeyListener implements DialogInterface.OnKeyListener {
    private FileDialog dialog;

    FileDialogKeyListener(FileDialog fileDialog) {
        this.dialog = fileDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (this.dialog.currentPath.equals("/")) {
                this.dialog.finish();
            } else {
                this.dialog.browseTo(this.dialog.parentPath);
            }
        }

        // Returning true consumes every key event, including back UP and all other keys, so none
        // reach the dialog's default handling.
        return true;
    }
}
