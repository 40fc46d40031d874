package com.huawei.ahdp.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list clicks to FileDialog.handleItemClick with the clicked row view and its position.
 * The adapter parent and the row id are not passed on.
 */
final class FileDialogItemClickListener implements AdapterView.OnItemClickListener {
    private FileDialog dialog;

    FileDialogItemClickListener(FileDialog fileDialog) {
        this.dialog = fileDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.handleItemClick(view, position);
    }
}
