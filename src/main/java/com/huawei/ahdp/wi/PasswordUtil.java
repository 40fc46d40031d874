/*
 * Gathers the byte and cipher helpers that stored secrets pass through: random salts, hex
 * conversion in both directions, and two AES forms. encryptAes and decryptAes hand the work to
 * DeviceUtils with a key string. decrypt derives a 128-bit key from a password and salt with
 * CryptUtils.deriveKey over 1000 iterations, then undoes AES/ECB/PKCS5Padding on hex input. No
 * state is kept and every method is static.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.permission.DeviceUtils;

import org.a.filelock.CryptUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Salts, hex strings and the password ciphers: AES with a key string ("$" form, and pattern
 * codes), and the older form keyed by PBKDF2 from a password and a salt.
 */
public class PasswordUtil {

    private static final int SALT_LENGTH = 8;
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH_BITS = 128;

    /** A random 8-byte salt; its hex form is the 16-character key kept as ID_KIMI_STRING. */
    public static byte[] getSalt() {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    public static String bytesToHexString(byte[] bytes) {
        // Two characters per byte; the output is lower case, while encryptAes yields upper case
        // and hexStringToBytes accepts either.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask gives an int from 0 to 255, so each byte becomes exactly two digits, e.g.
            // 0x0a gives "0a" and -1 gives "ff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Two hex digits per byte, either case. */
    public static byte[] hexStringToBytes(String hex) {
        return CryptUtils.fromHex(hex);
    }

    /** AES of the UTF-8 text under the key string, as upper-case hex. */
    public static String encryptAes(String clearText, String key) {
        return DeviceUtils.encryptToHex(clearText, key);
    }

    /** Undoes encryptAes; null when the text does not decrypt. */
    public static String decryptAes(String cipherHex, String key) {
        return DeviceUtils.decryptFromHex(cipherHex, key);
    }

    /** The older form with the salt given as a string (its UTF-8 bytes). */
    public static String decrypt(String cipherHex, String password, String salt) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The salt's UTF-8 bytes feed the key derivation, so the same string always gives the same
        // key.
        return decrypt(cipherHex, password, salt.getBytes(StandardCharsets.UTF_8));
    }

    /** AES of hex text under the key PBKDF2 derives from the password and salt. */
    public static String decrypt(String cipherHex, String password, byte[] salt) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // KEY_LENGTH_BITS of 128 yields a 16-byte key, which selects AES-128.
        byte[] key = CryptUtils.deriveKey(password.toCharArray(), salt, KEY_LENGTH_BITS, ITERATION_COUNT).getEncoded();
        // ECB takes no IV, so the derived key alone is enough to decrypt.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // A wrong password or salt usually surfaces as BadPaddingException from doFinal, and the
        // caller gets that exception.
        return new String(cipher.doFinal(hexStringToBytes(cipherHex)), StandardCharsets.UTF_8);
    }
}
