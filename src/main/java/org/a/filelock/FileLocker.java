/*
 * Hands out file lockers keyed by name, all backed by one lock file per name in a configurable
 * directory. getInstance caches one base locker per name, and its getSharedLocker and
 * getExclusiveLocker return a shared and an exclusive locker that are created together once per
 * name and cached in lockerPairs. Those two lockers hold the actual channel lock, with a hold
 * count so that nested lock calls need matching unlock calls. Every locker that is constructed,
 * including both members of the pair, makes sure the directory and lock file exist and, outside
 * Windows, applies the run-mode permissions.
 */
package org.a.filelock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.huawei.ahdp.permission.DeviceUtils;
import org.a.config.AppProperties;
import org.a.config.ConfigException;

public class FileLocker
{
    /**
     * One base locker per name, returned to every caller of getInstance with that name.
     */
    private static Map<String, FileLocker> instances = new ConcurrentHashMap<>();
    private static Map<String, FileLocker[]> lockerPairs = new HashMap<>(); // cache shared file locker and exclusive file locker for same file name
	/**
	 * Number of lock calls not yet matched by unlock; the file lock is released only when the
	 * count falls back to zero.
	 */
	protected int holdCount = 0;
	protected FileChannel channel = null;
	protected FileLock lock = null;
	protected String name = null;
	protected RandomAccessFile file = null;
	protected File lockFile = null;
	
    protected FileLocker(String name)
    {
        this.name = name;
        // An unset or empty crypt_lock_dir falls back to the temp directory, and the resolved path
        // gets a trailing separator so the name can be appended.
        String lockDir = AppProperties.getProperty("crypt_lock_dir");
        if ((lockDir == null) || (lockDir.isEmpty()))
        {
            lockDir = DeviceUtils.getTempDir();
        }
        lockDir = DeviceUtils.resolveStoragePath(lockDir);
        lockDir += File.separator;
        File dir = new File(lockDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        lockFile = new File(lockDir + this.name);
        if (!lockFile.exists())
        {
            try
            {
                if (!lockFile.createNewFile())
                {
                    throw new ConfigException("failed to create lock file: " + this.name);
                }
            }
            catch (IOException ioe)
            {
                throw new ConfigException(ioe);
            }
		}
		if (!CryptUtils.isWindows())
		{
			// When the property is unset, the mode is multigroup, which gives 666. Because of
			// toLowerCase the match ignores case, so SingleUser also selects 600.
			String runMode = AppProperties.getProperty("crypt_run_mode", "multigroup").toLowerCase();
			String mod = "";
			if (runMode.equals("singleuser"))
			{
			mod = "600";
			}
			else if (runMode.equals("singlegroup"))
			{
				mod = "660";
			}
			else if (runMode.equals("multigroup"))
			{
				mod = "666";
			}
			else
			{
				throw new ConfigException("crypt_run_mode has wrong value,it should be singleuser, singlegroup or multigroup");
			}
			String user = AppProperties.getProperty("crypt_run_mode_user");
			String group = AppProperties.getProperty("crypt_run_mode_group");
			try
			{
				CryptUtils.applyPermissions(lockFile, mod, user, group);
			}
			catch (IOException ioe)
			{
				// ignore it
			}
		}
    }

    private synchronized FileLocker getLocker(int type)
    {
        // Index 0 holds the shared locker and index 1 the exclusive one, matching the type passed
        // by getSharedLocker and getExclusiveLocker; both are built on the first request for
        // either.
        FileLocker[] lockers = lockerPairs.get(name);
        if (lockers == null)
        {
            lockers = new FileLocker[] {new SharedFileLocker(name), new ExclusiveFileLocker(name)};
            lockerPairs.put(name, lockers);
        }
        return lockers[type];
    }

    public static synchronized FileLocker getInstance(String name)
    {
        FileLocker flock = instances.get(name);
        if (flock == null)
        {
            flock = new FileLocker(name);
            instances.put(name, flock);
        }
        return flock;
    }

    /**
     * A failed unlock is printed and does not stop the others, and null entries are skipped, so
     * lockers that were never acquired can be passed.
     */
    public static void releaseAll(FileLocker... flockers)
    {
        for (FileLocker locker : flockers)
        {
            if (locker == null)
                continue;
            try
            {
                locker.unlock();
            }
            catch (Throwable ignored)
            {
                ignored.printStackTrace();
            }
        }
    }

    public static synchronized FileLocker getDefault()
    {
        return getInstance("_wcc_file_locker_");
    }

    public final FileLocker getSharedLocker()
    {
        return getLocker(0);
    }

    public final FileLocker getExclusiveLocker()
    {
        return getLocker(1);
    }

    public synchronized void lock()
    {
        // Locks through the exclusive locker for this name, which unlock() also releases; this
        // object's own holdCount, channel and lock are left unchanged.
        getLocker(1).lock();
    }

    public final synchronized void unlock()
    {
        // A locker from getInstance holds nothing itself; its lock() went to the exclusive locker.
        if (getClass() == FileLocker.class)
        {
            getLocker(1).unlock();
            return;
        }
        try
        {
            // With no valid lock held, the count is reset to zero instead of decremented, and the
            // finally block closes whatever channel and file remain.
            if ((lock == null) || (channel == null) || (!lock.isValid()))
            {
                holdCount = 0;
            }
            else
            {
                // An unlock with no hold does nothing, so extra unlocks never push the count below
                // zero.
                if (holdCount == 0)
                {
                    return;
                }
                holdCount--;
                // Two lock calls followed by one unlock leave the file locked; only the second
                // unlock releases it.
                if (holdCount == 0)
                {
                    lock.release();
                }
            }
        }
        catch (Exception e)
        {
            throw new ConfigException("Unlock error(flocker) : " + e.getMessage(), e);
        }
        finally
        {
            // The channel and file are closed only once no holds remain.
            if (holdCount == 0)
            {
                CryptUtils.closeQuietly(channel, this.file);
            }
        }
    }
}
