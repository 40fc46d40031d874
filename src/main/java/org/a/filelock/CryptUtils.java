package org.a.filelock;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.huawei.ahdp.session.PointerEventHandler;
import com.huawei.ahdp.session.SrFrameLayout;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.a.config.AppProperties;
import org.a.config.ConfigException;

public class CryptUtils implements PointerEventHandler {
    private SrFrameLayout mSrFrameLayout;

    public CryptUtils(SrFrameLayout srFrameLayout) {
        this.mSrFrameLayout = srFrameLayout;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // ACTION_DOWN falls through to default, so mouse-source events return true for any action
            // here.
            case MotionEvent.ACTION_DOWN:
                if ((motionEvent.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    return true;
                }
            default:
                if ((motionEvent.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    return true;
                }
                return mSrFrameLayout.handleTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // A mouse ACTION_DOWN is consumed; other mouse actions still reach the layout.
            case MotionEvent.ACTION_DOWN:
                if ((motionEvent.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
                    return true;
                }
            default:
                return mSrFrameLayout.interceptTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean interceptHoverEvent(MotionEvent motionEvent) {
        // Consumed without being forwarded to the layout.
        return true;
    }

    @Override
    public boolean handleHoverEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public PointerIcon getPointerIcon(MotionEvent motionEvent, int mouseIndex) {
        // With bit value 4 set in the layout's flags, the layout chooses the icon. Otherwise, on
        // API 24 and up, TYPE_NULL hides the pointer.
        if ((mSrFrameLayout.getFlags() & 4) != 0) {
            return mSrFrameLayout.getPointerIcon(motionEvent, mouseIndex);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return PointerIcon.getSystemIcon(mSrFrameLayout.getContext(), PointerIcon.TYPE_NULL);
        } else {
            return mSrFrameLayout.getPointerIcon(motionEvent, mouseIndex);
        }
    }
	/**
	 * Each pair of characters is one byte, high nibble first: "0aFF" gives {0x0A, (byte) 0xFF}. An
	 * odd last character is ignored. Non-hex characters throw NumberFormatException. An empty
	 * string gives an empty array.
	 */
	public static byte[] fromHex(String hexString) {
		byte[] binaryArray;
		if (hexString.length() > 0) {
			binaryArray = new byte[hexString.length() / 2];
			for (int i = 0; i < hexString.length() / 2; i++) {
				binaryArray[i] = (byte) ((Integer.parseInt(
						hexString.substring(i << 1, (i << 1) + 1), 16) << 4) + Integer
						.parseInt(
								hexString.substring((i << 1) + 1, (i << 1) + 2),
								16));
			}
		} else {
			binaryArray = new byte[0];
		}
		return binaryArray;
	}

	public static String toHex(byte[] binaryArray) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < binaryArray.length; i++) {
			// The & 0xFF keeps negative bytes from sign-extending: (byte) -1 gives "ff", not
			// "ffffffff".
			String code = Integer.toHexString(binaryArray[i] & 0xFF);
			if (code.length() == 1) {
				code = "0" + code;
			}
			hexString.append(code.toUpperCase(Locale.US));
		}
		return hexString.toString();
	}

	/**
	 * keyLengthBits is the key size in bits: 256 yields a 32-byte key. Any provider failure is
	 * rethrown as ConfigException.
	 */
	public static Key deriveKey(char[] aCryptKey, byte[] saltBytes,
			int keyLengthBits, int iterationCount) {
		try {
			// Get a PBKDF2WithHmacSHA1 Key Factory
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA1");

			// Create a Key from the factory. The key length must be specified
			PBEKeySpec pbeKeySpec = new PBEKeySpec(aCryptKey, saltBytes,
					iterationCount, keyLengthBits);
			return keyFactory.generateSecret(pbeKeySpec);
		} catch (Exception e) {
			throw new ConfigException(e);
		}

	}

	public static int getIterationCount() {
		// Uses 50000 iterations when the property is not set.
		return AppProperties.getIntProperty(
				"crypt_keygen_iteration_count", 50000);
	}


	/**
	 * Utility method to copy a file from one location to another.
	 * 
	 * @param aSrc
	 *            source file
	 * @param aDest
	 *            destination file
	 */
	public static void copyFile(File aSrc, File aDest) {
		int numberAttempts = 0;
		int maxAttempts = 3;
		// flag for the while loop
		boolean success = false;
		// wasInterrupted will be set to true if at anytime a
		// ClosedByInterruptException or InterruptedException has been
		// caught. The interrupt status is restored after the loop, or before
		// the throw when there are too many interruptions.
		boolean wasInterrupted = false;
		// make sure the source file exists
		if (!aSrc.exists()) {
			throw new ConfigException("Error: src file not found");
		}
		// make sure we aren't trying to copy over a directory
		if (aDest.exists() && aDest.isDirectory()) {
			throw new ConfigException("Error: dest file is a directory");
		}

		// are we linux/unix?
		String os = System.getProperty("os.name");
		// Only os.name values containing "linux" use the cp path. Every other system copies
		// through channels.
		boolean isUnix = os != null
				&& os.toLowerCase(Locale.ENGLISH).contains("linux");

		do {
			// The check compares the value before the increment. Old values 0 to 3 pass, so there
			// are at most four attempts, and the fifth pass throws.
			if (numberAttempts++ > maxAttempts) {
				if (wasInterrupted) {
					Thread.currentThread().interrupt();
				}
				throw new ConfigException("Error: Too many interruptions");
			}

			try {
				if (isUnix) {
					// copy through the shell, keeping file attributes
					String src = aSrc.getCanonicalPath();
					String dest = aDest.getCanonicalPath();
					// Escaping keeps spaces or quotes in a path from splitting the shell command.
					String command = "cp -p " + escapeForShell(src) + " "
							+ escapeForShell(dest);

					String[] cmdarray = new String[] { "/bin/sh", "-c",
							command };
					Process p = Runtime.getRuntime().exec(cmdarray);
					int retval = p.waitFor();
					if (retval == 0) {
						success = true;
					} else {
						// The catch below does not retry this, and copyFile throws it on.
						throw new ConfigException("Copy Error: retureValue = "
								+ retval);
					}
				} else {
					// otherwise use a regular copy method
					copyViaChannels(aSrc, aDest);
					success = true;
				}
			} catch (Exception e) {
				// If we were interrupted we're going to try again. Any other
				// failure ends the copy without a retry.
				if (e instanceof ClosedByInterruptException
						|| e instanceof ClosedChannelException
						|| e instanceof InterruptedException) {
					// Thread.interrupted() clears the flag so the retry is not interrupted at
					// once. An InterruptedException has cleared it already; an earlier
					// interrupt stays saved.
					wasInterrupted = Thread.interrupted()
							|| e instanceof InterruptedException || wasInterrupted;
				} else {
					// Any other exception ends the copy and reaches the caller.
					throw e instanceof ConfigException ? (ConfigException) e
							: new ConfigException(e);
				}
			}
		} while (!success);

		if (wasInterrupted) {
			// Restores the interrupt status so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/*
	 * Escapes every character except letters, digits and '-' with a backslash.
	 * If input is null then null will be returned
	 */
	private static String escapeForShell(String value) {

		if (value == null) {
			return null;
		}
		// For example, "a b/c" becomes "a\ b\/c".
		StringBuffer escaped = new StringBuffer();
		char[] valueArr = value.toCharArray();
		for (char c : valueArr) {
			if ('-' == c || (c >= '0' && c <= '9')
					|| (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				escaped.append(c);
			} else {
				escaped.append("\\" + c);
			}
		}
		return escaped.toString();
	}

	/*
	 * Copies the file through NIO channels.
	 */
	private static void copyViaChannels(File src, File dest) throws IOException {

		// 1,048,576 bytes per call, so a 2.5 MiB file needs at least three transfers.
		final int REASONABLE_CHUNK_SIZE = 1 * 1024 * 1024;

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel in = null;
		FileChannel out = null;

		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			in = fis.getChannel();
			out = fos.getChannel();
			long size = in.size();
			long numberTransfered = 0;

			// Transfer in chunks of at most REASONABLE_CHUNK_SIZE bytes.
			while (numberTransfered < size) {
				long chunkSize = 0;
				if (size - numberTransfered > REASONABLE_CHUNK_SIZE) {
					chunkSize = REASONABLE_CHUNK_SIZE;
				} else {
					chunkSize = size - numberTransfered;
				}
				// transferFrom may move fewer bytes than requested, so the position advances by
				// the count actually returned.
				numberTransfered += out.transferFrom(in, numberTransfered,
						chunkSize);
			}

			// Reports a short copy as a ConfigException.
			if (src.length() != dest.length()) {
				throw new ConfigException(
						"Failed to copy full contents from src to dest");
			}

		} catch (FileNotFoundException e) {
			// Other IOExceptions propagate to the caller.
			throw new ConfigException("FileNotFound");
		} finally {
			// Close failures are printed and never replace an exception already in flight.
			closeQuietly(out, fos, in, fis);
		}
	}

	/**
	 * Closes every non-null target, printing and suppressing any failure.
	 */
	public static void closeQuietly(Closeable... targets) {
		for (Closeable closeable : targets) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Utility function to check if we are on Windows
	 */
	protected static boolean isWindows() {
		String osName = System.getProperty("os.name");
		return osName != null
				&& osName.toLowerCase(Locale.ENGLISH).contains("windows");
	}

	public static void applyPermissions(File thisFile, String permissionsMask,
			String owner, String group) throws IOException {
		String command = "";
		String chmodCommand = "";
		String chownCommand = "";
		String chgrpCommand = "";
		if (thisFile == null || isWindows()) {
			return;
		}

		String fullFileCanonical = escapeForShell(thisFile.getCanonicalFile()
				.getAbsolutePath());

		// permissionsMask must not be null, because isEmpty() is called on it directly.
		if (!permissionsMask.isEmpty()) {
			String escaped = escapeForShell(permissionsMask);
			chmodCommand = "chmod PERMISSION FILE".replace("PERMISSION",
					escaped).replace("FILE", fullFileCanonical);
		}
		if ((owner != null) && !owner.isEmpty()) {
			String escaped = escapeForShell(owner);
			chownCommand = "chown USER FILE".replace("USER", escaped).replace(
					"FILE", fullFileCanonical);
		}
		if ((group != null) && !group.isEmpty()) {
			String escaped = escapeForShell(group);
			// The group is set with "chown :GROUP", not chgrp.
			chgrpCommand = "chown :GROUP FILE".replace("GROUP", escaped)
					.replace("FILE", fullFileCanonical);
		}

		if (chmodCommand.isEmpty()) {
			chmodCommand = "";
		}
		if (!chownCommand.isEmpty()) {
			if (chmodCommand.isEmpty()) {
				chmodCommand = (chownCommand);
			} else {
				// With "&&", a later step runs only if the earlier one succeeded: mask "644" and
				// owner "u" give "chmod 644 F && chown u F".
				chmodCommand += " && " + chownCommand;
			}
		}

		if (!chgrpCommand.isEmpty()) {
			if (chmodCommand.isEmpty()) {
				chmodCommand = (chgrpCommand);
			} else {
				chmodCommand += " && " + chgrpCommand;
			}
		}
		command = chmodCommand;

		// empty command
		if (command.isEmpty()) {
			// All three inputs were empty, so no shell is started.
			return;
		}

		// exec change permissions
		String[] cmdarray = new String[] { "/bin/sh", "-c", command };

		// The process is neither awaited nor checked, so this returns before the commands finish.
		Runtime.getRuntime().exec(cmdarray);
	}

	public static byte[] toUtf8Bytes(final char[] chars) {
		// Create a CharBuffer for your char array
		CharBuffer charBuffer = CharBuffer.allocate(chars.length);
		// put the chars in the buffer
		charBuffer.put(chars);
		// Ensure you flip it back
		charBuffer.flip();

		// Now encode your char buffer to utf8. The bytes are returned
		// in a ByteBuffer
		ByteBuffer encodedBytes = Charset.forName("UTF-8").encode(charBuffer);

		// convert bytes into a byte array from a ByteBuffer
		byte[] bytesFromChars = new byte[encodedBytes.remaining()];
		encodedBytes.get(bytesFromChars);

		return bytesFromChars;
	}

	public static char[] fromUtf8Bytes(final byte[] encodedBytes) {
		// Create a ByteBuffer for your byte array
		ByteBuffer byteBuffer = ByteBuffer.allocate(encodedBytes.length);
		// put the bytes in the buffer
		byteBuffer.put(encodedBytes);
		// Ensure you flip it back
		byteBuffer.flip();

		// Now decode your byteBuffer. A charBuffer is returned from the decode
		// method.
		CharBuffer charbuffer = Charset.forName("UTF-8").decode(byteBuffer);

		// convert chars into a char array from the CharBuffer
		char[] charsFromBytes = new char[charbuffer.remaining()];
		charbuffer.get(charsFromBytes);

		return charsFromBytes;
	}
}
