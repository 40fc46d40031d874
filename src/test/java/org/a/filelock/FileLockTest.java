/*
 * Checks the default FileLocker's lock and unlock, and the failure path of CryptUtils.copyFile,
 * under Robolectric after WccCrypter has written the settings these classes read.
 */
package org.a.filelock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.huawei.ahdp.utils.WccCrypter;

import org.a.config.ConfigException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLockTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() {
        // The app writes the crypt settings (lock folder too) before it uses org.a.*.
        WccCrypter.initBusinessKey(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
    }

    /** unlock() on the default locker releases the exclusive lock its lock() took, so the shared one can follow. */
    @Test
    public void defaultLockerUnlockReleasesTheLock() {
        // The test passes if the exclusive lock and then the shared lock are each taken and
        // released without throwing or blocking.
        FileLocker locker = FileLocker.getDefault();
        locker.lock();
        locker.unlock();
        FileLocker shared = locker.getSharedLocker();
        shared.lock();
        shared.unlock();
    }

    /** A copy that fails is reported to the caller instead of passing as done. */
    @Test
    public void failedCopyThrows() throws Exception {
        File src = tmp.newFile("src.txt");
        Files.write(src.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        // The parent folder named missing is never created, so the copy cannot write dest and must
        // throw rather than return.
        File dest = new File(tmp.getRoot(), "missing/dest.txt");
        assertThrows(ConfigException.class, () -> CryptUtils.copyFile(src, dest));
        assertFalse(dest.exists());
    }
}
