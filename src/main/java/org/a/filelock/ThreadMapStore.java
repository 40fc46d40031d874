package org.a.filelock;

import java.util.HashMap;

/**
 * Crypter's buffer methods call get() without a null check; initialValue guarantees a map.
 */
final class ThreadMapStore extends ThreadLocal {

	// Each thread starts with an empty map
	@Override
	public final Object initialValue() {
		return new HashMap<>();
	}

}
