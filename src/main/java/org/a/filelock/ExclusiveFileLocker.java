/*
 * Takes an exclusive OS lock on lockFile. Nested lock() calls are counted in holdCount, so only
 * the outermost call opens the file and locks it. The method is synchronized, so threads that
 * share one locker object take turns. A lock already held on the same file elsewhere in this JVM
 * raises OverlappingFileLockException, which becomes a ConfigException instead of a wait. An
 * interruption while opening or blocking is retried, and the interrupt flag is set again before
 * the method returns or throws.
 */
package org.a.filelock;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.OverlappingFileLockException;

import org.a.config.ConfigException;

/**
 * Reentrant per holdCount: only the first lock() opens lockFile and takes the file lock, and
 * nested calls just count.
 */
final class ExclusiveFileLocker extends FileLocker {

    protected ExclusiveFileLocker(String name) {
        super(name);
    }

    @Override
    public final synchronized void lock() {
        // retry is set only after an interruption. interrupted keeps what the latest clearing of
        // the flag found.
        boolean retry = false;
        boolean interrupted = false;
        int error_count = 0;
        do {
            // Allows four attempts in all. The fourth interruption brings error_count to 4, and
            // the next pass throws.
            if (retry && ++error_count > 3) {
                if (interrupted)
                    Thread.currentThread().interrupt();
                throw new ConfigException("Error: Too many interruptions");
            }

            try {
                // holdCount, file, channel and lock are fields inherited from FileLocker. Here
                // they are only touched while this object's monitor is held.
                if (holdCount == 0) {
                    file = new RandomAccessFile(lockFile, "rw");
                    channel = file.getChannel();
                    // Takes an exclusive lock over the whole file range and blocks until it is
                    // granted.
                    lock = channel.lock(0L, Long.MAX_VALUE, false);
                }

                // The count goes up only after the lock has been granted, so a failed attempt
                // leaves holdCount as it was.
                holdCount++;
                retry = false;
            } catch (OverlappingFileLockException e) {
                //another thread locked a file.
                throw new ConfigException("Another thread has locked. " + "lock = "
                                + name);
            } catch (FileNotFoundException e) {
                throw new ConfigException("FileNotFound");
            } catch (Exception e) {
                if (e instanceof ClosedByInterruptException
                                || e instanceof ClosedChannelException
                                || e instanceof InterruptedException
                                || e instanceof FileLockInterruptionException) {
                    // Clears the interrupt flag so the next attempt does not fail at once; it is
                    // restored after the loop or before the too-many throw.
                    interrupted = Thread.interrupted();
                    // The next pass starts the whole attempt again from opening the file, because
                    // holdCount is still 0.
                    retry = true;
                } else
                    throw new ConfigException("Lock error : " + e.getMessage(), e);
            }
        } while (retry);

        // Restores the interrupt status for the caller.
        if (interrupted) {
            // Example: one interruption followed by success returns normally with the thread's
            // interrupt flag set.
            Thread.currentThread().interrupt();
        }
    }
}
