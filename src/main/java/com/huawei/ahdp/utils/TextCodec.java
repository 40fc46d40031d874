/*
 * Static-only helper: encode always returns 64 hex digits, two for each of the 32 digest bytes,
 * and a null text fails in getBytes.
 */
package com.huawei.ahdp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a typed password into the "secret" the pattern screens compare with the stored one: the
 * lower-case hex SHA-256 of its UTF-8 bytes, so the password itself is never kept.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF gives a value from 0 to 255, so a byte of -1 prints as ff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this only turns a checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
