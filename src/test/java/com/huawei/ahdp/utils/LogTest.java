/*
 * Checks, under Robolectric, that a warning passed to Log after initLog is written to the file
 * whose path getLogCatFilePath reports, by reading that file back as UTF-8 text.
 */
package com.huawei.ahdp.utils;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /** After initLog, a line logged anywhere lands in the log file in the Hdplog folder. */
    @Test
    public void logLineReachesTheLogFile() throws Exception {
        // Storage is reported as mounted before initLog runs, so the log file that initLog sets up
        // can sit under the Hdplog folder checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Log.initLog();
        Log.w("LogTest", "line for the file");
        String path = Log.getLogCatFilePath();
        assertTrue(path.contains("/Hdplog/"));
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("3 LogTest: line for the file"));
    }
}
