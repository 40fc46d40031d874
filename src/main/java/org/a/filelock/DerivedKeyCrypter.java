/*
 * Wraps an inner Crypter so that each result carries what is needed to open it again. seal runs
 * the inner encrypt and collects the IV from buffer 0 along with the cipher text. open puts the IV
 * back into buffer 0 before the inner decrypt. The password methods add a random salt as a third
 * part and derive the key from it. The other two methods rebuild the DerivedKey root key on every
 * call. The buffers are cleared after each seal or open, even when it fails.
 */
package org.a.filelock;

import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.a.config.ConfigException;

/**
 * The Crypter that CrypterFactory hands out. It derives the keys for the
 * algorithm's crypter and turns the parts of each result into text with the codec. A value keyed
 * by a password gets a key made with PBKDF2 and a fresh salt, and is stored as IV, cipher text and
 * salt. encryptChars and decryptChars use the root key made from the key parts, and store IV and
 * cipher text.
 */
final class DerivedKeyCrypter extends Crypter {

	private static final int SALT_LENGTH = 16;

	private final String algorithm;
	private final Crypter crypter;
	private final CrypterSettings settings;
	private final Codec codec;

	DerivedKeyCrypter(String algorithm, Crypter crypter, CrypterSettings settings, Codec codec) {
		this.algorithm = algorithm;
		this.crypter = crypter;
		this.settings = settings;
		this.codec = codec;
	}

	@Override
	public char[] encrypt(char[] value, char[] key) {
		byte[] salt = new byte[SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		List<byte[]> parts = seal(value, passwordKey(key, salt));
		// The salt goes last, which is why decrypt reads it at index 2.
		parts.add(salt);
		return codec.encode(parts).toCharArray();
	}

	@Override
	public char[] decrypt(char[] value, char[] key) {
		// Exactly three parts are needed. A two-part value from encryptChars fails here with
		// ConfigException before any key is derived.
		List<byte[]> parts = parts(value, 3);
		return open(parts, passwordKey(key, parts.get(2)));
	}

	@Override
	public char[] encryptChars(char[] value) {
		return codec.encode(seal(value, rootKey())).toCharArray();
	}

	@Override
	public char[] decryptChars(char[] value) {
		// Exactly two parts are needed, so a password-encrypted value, which has three, is
		// rejected here.
		return open(parts(value, 2), rootKey());
	}

	private List<byte[]> parts(char[] value, int count) {
		List<byte[]> parts = codec.decode(String.valueOf(value));
		if (parts.size() != count)
			throw new ConfigException("Not " + algorithm + " data");
		return parts;
	}

	private List<byte[]> seal(char[] value, char[] key) {
		try {
			byte[] cipherText = CryptUtils.fromHex(String.valueOf(crypter.encrypt(value, key)));
			List<byte[]> parts = new ArrayList<byte[]>();
			// Buffer 0 has to be read after the inner encrypt has filled it and before the finally
			// block clears it.
			parts.add(getBuffer(0));
			parts.add(cipherText);
			return parts;
		} finally {
			clearBuffers();
		}
	}

	private char[] open(List<byte[]> parts, char[] key) {
		try {
			// The inner crypter reads its IV from buffer 0, so this put must happen before
			// decrypt.
			putBuffer(0, parts.get(0));
			return crypter.decrypt(CryptUtils.toHex(parts.get(1)).toCharArray(), key);
		} finally {
			clearBuffers();
		}
	}

	private char[] passwordKey(char[] password, byte[] salt) {
		return toHex(CryptUtils.deriveKey(password, salt, settings.getKeyLength(), settings.getIterationCount()));
	}

	private char[] rootKey() {
		return toHex(new DerivedKey(settings.getKeyLength(), settings.getIterationCount()).getKey());
	}

	private static char[] toHex(Key key) {
		return CryptUtils.toHex(key.getEncoded()).toCharArray();
	}

}
