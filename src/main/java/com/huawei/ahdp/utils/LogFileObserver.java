/*
 * Watches one directory through FileObserver. When the deleted file is the current logcat file, it
 * schedules a log restart. When a file is created or moved in, it checks the log directory's
 * capacity.
 */
package com.huawei.ahdp.utils;

import android.os.FileObserver;

public final class LogFileObserver extends FileObserver {
    String logTag = "FileListener";
    private String directory;

    public LogFileObserver(String acceptDir) {
        super(acceptDir);
        this.directory = acceptDir;
        Log.v(this.logTag, "init path: " + acceptDir);
    }

    @Override
    public final void onEvent(int event, String path) {
        // Only directories whose path contains "/Hdplog" are acted on.
        switch (event) {
            case DELETE:
                if ((this.directory.contains("/Hdplog"))) {
                    String logCatFilePath = Log.getLogCatFilePath();
                    if (logCatFilePath == null) {
                        Log.w(this.logTag, "log file path is null.");
                        break;
                    }
                    // The event path is relative to the watched directory and is appended
                    // directly. The match therefore needs the directory string to end with a
                    // separator.
                    String eventFile = this.directory + path;
                    if ((logCatFilePath.equals(eventFile))) {
                        // The scheduler starts its timer when constructed, so no reference is
                        // kept.
                        new LogRestartScheduler(this, 1800L);
                    }
                }
                break;
            case MOVED_TO:
            case CREATE:
                if ((this.directory.contains("/Hdplog"))) {
                    Log.checkLogDirCapacity();
                }
                break;
            default:
                break;
        }
    }
}
