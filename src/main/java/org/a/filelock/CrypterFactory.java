package org.a.filelock;

import java.util.HashMap;
import java.util.Map;

import org.a.config.ConfigException;

/**
 * Creates Crypter instances for the supported algorithms.
 */
public final class CrypterFactory {
	
	/**
	 * Lookup is by exact, case-sensitive name; "AES_CBC" is the only registered key.
	 */
	private static Map<String, Class<?>> algorithms = new HashMap<>();
	
	static {
		algorithms.put("AES_CBC", AesCbcCrypter.class);
	}

	public static Crypter create(String algorithm) {
		Class<?> crypterClass = algorithms.get(algorithm);
		if (null == crypterClass)
			throw new ConfigException("Unsupported Crypter Algorithm: "+algorithm);
		try {
			Crypter crypter = crypterClass.asSubclass(Crypter.class).newInstance();
			// Callers receive this DerivedKeyCrypter wrapper rather than the bare crypter.
			return new DerivedKeyCrypter(algorithm, crypter, CrypterSettings.getDefault(), new DefaultCodec());
		} catch (Exception e) {
			// Reflection and construction failures all surface as ConfigException.
			throw new ConfigException(e);
		}
	}

}
