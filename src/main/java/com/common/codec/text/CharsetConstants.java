/*
 * Holds a single shared constant for UTF-8, and the private constructor keeps the class from being
 * instantiated.
 */
package com.common.codec.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets shared by the text codecs.
 */
public final class CharsetConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private CharsetConstants() {
    }
}
