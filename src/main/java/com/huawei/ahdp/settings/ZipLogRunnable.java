/*
 * Zips the log folder on external storage into log.zip, the archive EmailLogRunnable sends. The
 * target folder is created first if missing. If zipping throws, the helper's progress indicator is
 * hidden and the stack trace printed.
 */
package com.huawei.ahdp.settings;

import android.os.Environment;

import com.huawei.ahdp.utils.ZipUtils;

import java.io.File;

/**
 * 将日志目录压缩为log.zip
 * 
 */
final class ZipLogRunnable implements Runnable
{
    private HelperActivity activity;

    ZipLogRunnable(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        String logPath = Environment.getExternalStorageDirectory() + "/Hdplog";
        String resultPath = Environment.getExternalStorageDirectory() + "/FusionAccess";

        File file = new File(resultPath);
        // Only one folder level is created, directly under the storage root; the result of mkdir
        // is not checked.
        if (!file.exists())
        {
            file.mkdir();
        }
        // The file name is appended only after the folder check, so that check tests the folder
        // and not the archive.
        resultPath += "/log.zip";

        try
        {
            ZipUtils.zipFolder(logPath, resultPath);
        }
        catch (Exception e)
        {
            activity.hideProgress();
            e.printStackTrace();
        }

    }
}
