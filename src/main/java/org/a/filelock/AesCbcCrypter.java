/*
 * Encrypts and decrypts char text with AES-CBC. The IV is not part of the returned hex; it goes
 * through the Crypter's buffer 0 for the thread. A caller must therefore read buffer 0 right after
 * encrypt, and must put that same IV back before decrypt.
 */
package org.a.filelock;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.a.config.ConfigException;

/**
 * AES in CBC mode with PKCS#5 padding. The key is the raw AES key in hex, the cipher text is hex,
 * and its IV travels in the thread's buffer 0.
 */
final class AesCbcCrypter extends Crypter {

	private static final int IV_LENGTH = 16;

	/**
	 * Encrypts value with a fresh IV, which is left in buffer 0.
	 */
	@Override
	public char[] encrypt(char[] value, char[] key) {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on every call means the same text and key give different cipher text
		// each time.
		new SecureRandom().nextBytes(iv);
		byte[] cipherText = run(Cipher.ENCRYPT_MODE, key, iv, CryptUtils.toUtf8Bytes(value));
		putBuffer(0, iv);
		return CryptUtils.toHex(cipherText).toCharArray();
	}

	/**
	 * Decrypts value with the IV in buffer 0.
	 */
	@Override
	public char[] decrypt(char[] value, char[] key) {
		return CryptUtils.fromUtf8Bytes(
				run(Cipher.DECRYPT_MODE, key, getBuffer(0), CryptUtils.fromHex(String.valueOf(value))));
	}

	private static byte[] run(int mode, char[] key, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// An IV of the wrong length in buffer 0, or a key that is not a valid AES length after
			// hex decoding, makes init fail.
			cipher.init(mode, new SecretKeySpec(CryptUtils.fromHex(String.valueOf(key)), "AES"),
					new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Every cipher failure, including bad padding from a wrong key or IV on decrypt, comes
			// out as the unchecked ConfigException.
			throw new ConfigException(e);
		}
	}

}
