/*
 * Exercises BaseCodec.readBuffer on its own, through a subclass whose alphabet check, encode and
 * decode do nothing.
 */
package com.util.codec.binary.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BaseCodecTest {

    /** Pending output lands in the caller's array from the given offset on. */
    @Test
    public void readBufferFillsFromOffset() {
        BaseCodec codec = new BaseCodec(3, 4, 0, 0) {
            @Override
            protected boolean isAlphabetByte(byte b) {
                return false;
            }

            @Override
            void encode(byte[] data, int offset, int length, CodecBuffer codecBuffer) {
            }

            @Override
            void decode(byte[] data, int offset, int length, CodecBuffer codecBuffer) {
            }
        };
        CodecBuffer pending = new CodecBuffer();
        codec.ensureBufferSize(3, pending);
        pending.buffer[0] = 'c';
        pending.buffer[1] = 'd';
        pending.pos = 2;
        byte[] out = {'a', 'b', 0, 0};
        // Reading 2 bytes at offset 2 copies the two pending bytes into out[2] and out[3], leaves
        // out[0] and out[1] untouched, and returns 2.
        assertEquals(2, codec.readBuffer(out, 2, 2, pending));
        assertArrayEquals(new byte[] {'a', 'b', 'c', 'd'}, out);
    }
}
