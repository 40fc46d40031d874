package org.a.filelock;

import java.security.Key;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.a.config.ConfigException;

/**
 * Every buffer helper acts only on the calling thread's map, so buffers put by one thread are
 * never seen by another.
 */
public abstract class Crypter {

	// Per-thread byte buffers, keyed by their index
	private static ThreadLocal<Map<Integer, byte[]>> buffers = new ThreadMapStore();

	/**
	 * Returns a new list, so changing it leaves the stored map as it was. The order is the map's
	 * iteration order.
	 */
	protected static List<byte[]> getAllBuffers() {
		return new LinkedList<byte[]>(buffers.get().values());
	}
	
	protected static void putBuffer(int index, byte[] buffer) {
		buffers.get().put(index, buffer);
	}
	
	/**
	 * List position becomes the key: for [x, y], getBuffer(0) is x and getBuffer(1) is y. This
	 * replaces the thread's whole map.
	 */
	protected static void setAllBuffers(List<byte[]> bufferValues) {
		if (null == bufferValues || bufferValues.isEmpty())
			throw new ConfigException("null == param or empty");
		Map<Integer, byte[]> bufferMap = new HashMap<Integer, byte[]>();
		for (int i = 0, n = bufferValues.size(); i < n; i++)
			bufferMap.put(i, bufferValues.get(i));
		buffers.set(bufferMap);
	}

	/**
	 * Returns null when nothing is stored under the index.
	 */
	protected static byte[] getBuffer(int index) {
		return buffers.get().get(index);
	}

	protected static void clearBuffers() {
		// After removal, the next access on this thread starts from a fresh empty map.
		buffers.remove();
	}

	/**
	 * Applies decrypt(char[], char[]) to the given strings.
	 */
	public final String decryptString(String data, String secretKey) {
		if (data == null || secretKey == null)
			throw new ConfigException("Param should not be null");
		return String.valueOf(decrypt(data.toCharArray(), secretKey.toCharArray()));
	}

	public abstract char[] encrypt(char[] value, char[] key);

	/**
	 * Not supported by default; subclasses may override it.
	 */
	public char[] encryptChars(char[] value) {
		throw new ConfigException("Not Implemented");
	}

	public abstract char[] decrypt(char[] value, char[] key);

	/**
	 * Not supported by default; subclasses may override it.
	 */
	public char[] decryptChars(char[] value) {
		throw new ConfigException("Not Implemented");
	}

	/**
	 * Not supported by default; subclasses may override it.
	 */
	protected char[] decryptWithKey(char[] value, Key key) {
		throw new ConfigException("Not Implemented");
	}

}
