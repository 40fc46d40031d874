/*
 * Loads the root-key components from files whose names come from a property. A missing file is
 * created holding 32 random bytes as one line of hex, and then the first line of each file is read
 * back. combine merges two components by XOR, so the combined value depends on the content of
 * every file. Replacing or deleting a file changes the result. Every call to getDefaultParts
 * reads, or creates, all the files again.
 */
package org.a.filelock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import org.a.config.AppProperties;
import org.a.config.ConfigException;

/**
 * One component of the root key, in hex. crypt_keygen_rootkey_components names the components,
 * separated by ';'. Each one is kept in a file of that name in the application home directory,
 * filled with random bytes the first time it is needed.
 */
final class KeyPart {

	private static final int COMPONENT_BYTES = 32;

	private final String value;

	private KeyPart(String value) {
		this.value = value;
	}

	/**
	 * The configured components in order; none when the property is not set.
	 */
	static KeyPart[] getDefaultParts() {
		String names = AppProperties.getProperty("crypt_keygen_rootkey_components");
		if (names == null || names.isEmpty())
			return new KeyPart[0];
		String[] nameArray = names.split(";");
		KeyPart[] parts = new KeyPart[nameArray.length];
		for (int i = 0; i < nameArray.length; i++)
			parts[i] = new KeyPart(readComponent(new File(AppProperties.getHomeDirectory(), nameArray[i].trim())));
		return parts;
	}

	private static String readComponent(File file) {
		BufferedReader reader = null;
		try {
			// The file is created only when it is missing. After that the same component is read
			// on every run.
			if (!file.exists()) {
				byte[] random = new byte[COMPONENT_BYTES];
				new SecureRandom().nextBytes(random);
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(CryptUtils.toHex(random).getBytes("UTF-8"));
				} finally {
					CryptUtils.closeQuietly(out);
				}
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			// Only the first line is used. For an empty file readLine gives null, and null becomes
			// the part's value.
			return reader.readLine();
		} catch (IOException e) {
			// An I/O failure while creating or reading the file comes out as the unchecked
			// ConfigException.
			throw new ConfigException(e);
		} finally {
			CryptUtils.closeQuietly(reader);
		}
	}

	String getValue() {
		return value;
	}

	/**
	 * The two components XORed byte by byte; the shorter one counts as zeros past its end.
	 */
	KeyPart combine(KeyPart other) {
		byte[] a = CryptUtils.fromHex(value);
		byte[] b = CryptUtils.fromHex(other.value);
		// The result is as long as the longer input. Example: a = 0F F0 and b = FF give F0 F0,
		// because the second byte of a meets an implied zero.
		byte[] c = new byte[Math.max(a.length, b.length)];
		for (int i = 0; i < c.length; i++)
			c[i] = (byte) ((i < a.length ? a[i] : 0) ^ (i < b.length ? b[i] : 0));
		return new KeyPart(CryptUtils.toHex(c));
	}

}
