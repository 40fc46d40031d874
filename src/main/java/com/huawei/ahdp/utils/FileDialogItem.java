/*
 * Holds the display name of one FileDialog list entry.
 */
package com.huawei.ahdp.utils;

final class FileDialogItem {
    public String name;

    public FileDialogItem(FileDialog dialog, String name) {
        this.name = name;
    }

}
