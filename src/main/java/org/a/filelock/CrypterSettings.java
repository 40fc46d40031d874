/*
 * An immutable pair of key length in bits and key-derivation iteration count, built only through
 * getDefault. Both values are read when getDefault is called. A later change to the properties has
 * no effect until getDefault is called again.
 */
package org.a.filelock;

import org.a.config.AppProperties;

/**
 * Key sizes for the crypters, read from the application properties.
 */
final class CrypterSettings {

	private final int keyLength;
	private final int iterationCount;

	private CrypterSettings(int keyLength, int iterationCount) {
		this.keyLength = keyLength;
		this.iterationCount = iterationCount;
	}

	/**
	 * crypt_aes_cbc_key_length (128 bits when not set) and crypt_keygen_iteration_count.
	 */
	static CrypterSettings getDefault() {
		return new CrypterSettings(AppProperties.getIntProperty("crypt_aes_cbc_key_length", 128),
				CryptUtils.getIterationCount());
	}

	int getKeyLength() {
		return keyLength;
	}

	int getIterationCount() {
		return iterationCount;
	}

}
