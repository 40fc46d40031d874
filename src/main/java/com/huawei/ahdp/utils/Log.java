/*
 * Sends leveled log messages to native print functions and manages a log directory named Hdplog
 * under external storage, or under /data when external storage is not mounted. initLog starts a
 * file observer on that directory and starts native logging into a new Client_ file named with a
 * timestamp. checkLogDirCapacity zips the directory once it reaches the size limit, deletes
 * everything except the new zip, and then calls initLog again. getLogDir creates the Hdplog and
 * crash folders as a side effect each time it runs. mLogCatFilePath stays null until initLog
 * succeeds.
 */
package com.huawei.ahdp.utils;

import android.os.Environment;

import com.huawei.ahdp.permission.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    private static final String LOGTAG = "HdpLog";
    private static String mLogCatFilePath = null;
    private static final String TAG = "HdpLog";
    private static final int mLogFileCapacity = 6144;
    private static final int mLogFileCount = 1;
    private static final String mDateFormat = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Size limit compared with the DeviceUtils.getFileSize result, which the log message reports
     * in MB.
     */
    private static final double mLogMaxCapacity = 50.0;
    private static LogFileObserver mLogFileListener = null;

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int ASSERT = 5;

    private static native void init(String logDir, String logName);
    private static native void printBuildTime();
    private static native void print(int level, String tag, String msg);
    private static native void hdp_start_log(int level, int fileSize, String fileName);

    public static void initLog() {
        i(TAG, "================================= init FusionAccess log =================================");
        String LogDir = getLogDir();
        if (LogDir!= null) {
            // The observer is created once, on the first call, with that call's directory; later
            // calls stop it and start it again.
            if (mLogFileListener != null) {
                mLogFileListener.stopWatching();
            } else
                mLogFileListener = new LogFileObserver(LogDir);
            mLogFileListener.startWatching();

			Date now = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat(mDateFormat);
            mLogCatFilePath = LogDir + "Client_" + fmt.format(now) + ".log";
           	// Native logging starts at DEBUG level with mLogFileCapacity as the file size.
           	hdp_start_log(DEBUG, mLogFileCapacity, mLogCatFilePath);
        }
    }
    
    public static void PrintBuildTime() {
        printBuildTime();
    }

    public static void initHdpClientLog() {
        String LogDir = getLogDir();
        if (LogDir != null) {
            init(LogDir, LogDir + "client-.log");
        }
    }

    public static void checkLogDirCapacity() {
        // check log dir capacity is larger max
        String LogDir = getLogDir();
        if (LogDir != null) {
            double logDirectorySize = DeviceUtils.getFileSize(LogDir, 3);
            v(TAG, LogDir + " size: " + logDirectorySize + " MB, log max capacity: " + mLogMaxCapacity +
                    " MB");
            // For example, a directory of 49.9 returns here with nothing changed, while 50.0 goes
            // on to be zipped.
            if (logDirectorySize < mLogMaxCapacity) {
                return;
            }

            // zip log file, then delete log file
            Date now = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat(mDateFormat);
            String zipFileName = fmt.format(now) + "_HdpClientLog" + ".zip";
            String zipFilePath = LogDir + zipFileName;
            v(TAG, "zip file path: " + zipFilePath);
            File file = new File(LogDir);
            try {
            	// A zip failure is only logged, and the method still goes on to the deletion
            	// below.
            	ZipUtils.zipFolderExcludingOutput(LogDir, zipFilePath);
            } catch (Exception e) {
            	w(TAG, "Failed to zip folder: " + e.getMessage());
            }
            // The zip is skipped, so it stays inside LogDir, and the directory itself cannot be
            // removed.
            deleteDir(file, zipFilePath);

            // re init log
            File crashLogDir = new File("/sdcard/Hdplog/crash");
            // Logging restarts only if the crash folder exists or can be created.
            if (crashLogDir.exists() || crashLogDir.mkdirs()) {
                initLog();
            }
        }
    }

    /**
     * Deletes depth-first and returns the result of the last delete. It stops at the first child
     * that fails, so the remaining entries stay.
     */
    private static boolean deleteDir(File dir, String excludeFile) {

        // Matching is by exact string against the absolute path, so excludeFile must be built the
        // same way to be skipped.
        if (excludeFile.equals(dir.getAbsolutePath())) {
            return true;
        }

        if (dir.isDirectory()) {
            String[] children = dir.list();
            // A directory whose listing is null counts as a failure, and nothing inside it is
            // deleted.
            if (children == null || children.equals("")) {
                e(TAG, "children is null");
                return false;
            }

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]), excludeFile);
                if (!success) {
                    v(TAG, "deleteDir failed, " + children.toString());
                    return false;
                }
            }
        }

        return dir.delete();
    }

    private static String getLogDir() {
        String LogDir = null;
        String fileName = "/data";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            fileName = Environment.getExternalStorageDirectory().getPath();

        // The mkdirs results are ignored; the method returns null only when an exception is
        // thrown.
        try {
            LogDir = fileName + "/Hdplog/";
            File file = new File(LogDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File crash = new File(fileName + "/Hdplog/" + "crash/");
            if (!crash.exists()) {
                crash.mkdirs();
            }
        } catch (Exception e) {
            w(TAG, "Failed to make dir: " + e.getMessage());
            LogDir = null;
        }

        return LogDir;
    }

    /**
     * Returns -1 when a check fails, 0 on an I/O error, and otherwise the source size in bytes.
     * The copy is written to dst/name, and an existing file there is overwritten.
     */
    public static long copyFile2Dir(File src, File dst, String name) {
        long len = -1;
        if (!src.exists()) {
            e(TAG, "src file not exits.");
        } else if (!dst.exists()) {
            e(TAG, "dest file not exits.");
        } else if (name == null) {
            e(TAG, "file name is null.");
        } else {
            try (FileInputStream fi = new FileInputStream(src);
                 FileOutputStream fo = new FileOutputStream(new File(dst, name))) {
                FileChannel in = fi.getChannel();
                FileChannel out = fo.getChannel();
                len = in.size();
                // Uses a single transferTo call, and the returned count is not checked against
                // len.
                in.transferTo(0, in.size(), out);

                in.close();
                out.close();

            } catch (FileNotFoundException e) {
                w(TAG, "Failed to copy file to dir(fnf): " + e.getMessage());
                e.printStackTrace();
                len = 0;

            } catch (IOException e) {
                w(TAG, "Failed to copy file to dir(io): " + e.getMessage());
                len = 0;
            }
        }
        return len;
    }
    
    /**
     * Each of these six methods passes one level constant, from VERBOSE (0) through ASSERT (5), to
     * the native print.
     */
    public static void v(String TAG, String s) {
        Log.print(VERBOSE, TAG, s);
    }
    public static void d(String TAG, String s) {
        Log.print(DEBUG, TAG, s);
    }
    public static void i(String TAG, String s) {
        Log.print(INFO, TAG, s);
    }
    public static void w(String TAG, String s) {
        Log.print(WARN, TAG, s);
    }
    public static void e(String TAG, String s) {
        Log.print(ERROR, TAG, s);
    }
    public static void wtf(String TAG, String s) {
        Log.print(ASSERT, TAG, s);
    }
    public static String getLogCatFilePath() {
        return Log.mLogCatFilePath;
    }

}
