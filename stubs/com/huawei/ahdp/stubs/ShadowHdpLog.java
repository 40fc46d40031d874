package com.huawei.ahdp.stubs;

import com.huawei.ahdp.utils.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the native logger behind com.huawei.ahdp.utils.Log, as a Robolectric shadow
 * registered in robolectric.properties. init and hdp_start_log open the log file they name, and
 * print appends "level tag: message" lines to it (at or above the start level); every line also
 * goes to android.util.Log.
 */
@Implements(Log.class)
public class ShadowHdpLog {

    private static String logFile = null;
    private static int minLevel = Log.VERBOSE;

    @Implementation
    protected static void init(String logDir, String logName) {
        logFile = logName;
        minLevel = Log.VERBOSE;
    }

    @Implementation
    protected static void hdp_start_log(int level, int fileSize, String fileName) {
        logFile = fileName;
        minLevel = level;
    }

    @Implementation
    protected static synchronized void print(int level, String tag, String msg) {
        android.util.Log.println(android.util.Log.VERBOSE + level, tag, String.valueOf(msg));
        if (logFile == null || level < minLevel) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(level + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.w("HdpLog", "cannot write " + logFile + ": " + e.getMessage());
        }
    }
}
