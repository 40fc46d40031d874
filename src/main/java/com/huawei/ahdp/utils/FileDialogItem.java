package com.huawei.ahdp.utils;

final class FileDialogItem {
    public String name;

    /**
     * Stores only the display name; the dialog argument is not kept.
     */
    public FileDialogItem(FileDialog paramClouldsFileDialog, String paramString) {
        this.name = paramString;
    }

}
