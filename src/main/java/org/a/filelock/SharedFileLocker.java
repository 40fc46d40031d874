/*
 * Takes a shared lock over the whole lock file. The file is opened only when this locker holds
 * nothing; otherwise the call just counts one more hold. An interruption while locking leads to a
 * retry, and the thread's interrupt status is restored before the method returns or fails.
 */
package org.a.filelock;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.OverlappingFileLockException;

import org.a.config.ConfigException;

final class SharedFileLocker extends FileLocker
{
    protected SharedFileLocker(String name)
    {
        super(name);
    }

    @Override
    public final synchronized void lock()
    {
        boolean interrupt = false;
        int retryCount = 0;
        boolean retry = false;
        // The first attempt runs with retry false, and each interrupted attempt raises retryCount,
        // so the fourth interruption makes it 4 and throws: at most four attempts in all.
        do
        {
            if (retry)
            {
                retryCount++;
                if (retryCount > 3)
                {
                    if (interrupt)
                    {
                        Thread.currentThread().interrupt();
                    }
                    throw new ConfigException("Error: Too many interruptions");
                }
			}
			try
            {
                if (holdCount == 0) //not lock this file
                {
					this.file = new RandomAccessFile(lockFile, "rw");
                    channel = this.file.getChannel();
                    // Position 0 with size Long.MAX_VALUE covers the file whatever its length, and
                    // true asks for a shared lock, which other shared holders can also take.
                    lock = channel.lock(0L, Long.MAX_VALUE, true);
                }
                // While a hold exists, later calls reuse the open channel and lock and only raise
                // the count.
                holdCount++;
                retry = false;
            }
            catch (OverlappingFileLockException e)
            {
                // This exception means the same JVM already holds an overlapping lock on this
                // file, for example through the exclusive locker for the same name.
                throw new ConfigException("Another thread has locked. lock = " + name);
            }
            catch (FileNotFoundException e)
            {
                throw new ConfigException("FileNotFound");
            }
            catch (Exception e)
            {
                if ((e instanceof ClosedByInterruptException) || (e instanceof ClosedChannelException)
						|| (e instanceof InterruptedException) || (e instanceof FileLockInterruptionException))
                {
                    retry = true;
                    // Clears the interrupt flag so the next attempt is not cut short at once. The
                    // flag is set again after a successful lock, or before the too-many throw.
                    interrupt = Thread.interrupted();
                }
                else
                {
                    // The failed attempt holds no lock, so its file is closed here.
                    CryptUtils.closeQuietly(channel, this.file);
                    throw new ConfigException("Lock error : " + e.getMessage(), e);
                }
            }
		}
		while (retry);
		if (interrupt)
		{
			Thread.currentThread().interrupt();
        }
    }
}
