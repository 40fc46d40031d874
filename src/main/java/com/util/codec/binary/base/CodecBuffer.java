/*
 * Mutable state with no logic of its own. Other classes read and write its package-private fields
 * directly.
 */
package com.util.codec.binary.base;

/**
 * The state of one encoding or decoding run of a BaseCodec: the output bytes, how far they are
 * written and read, and whether the input has ended.
 */
final class CodecBuffer {
    byte[] buffer;
    int pos;
    int readPos;
    boolean eof;
}
