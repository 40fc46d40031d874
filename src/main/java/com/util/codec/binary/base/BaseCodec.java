/*
 * Base for a codec that turns every 3 input bytes into 4 encoded bytes, optionally wrapped into
 * lines. Subclasses implement encode, decode and the alphabet test, and stage their output in a
 * CodecBuffer through ensureBufferSize; readBuffer then copies it out. The class itself holds only
 * the fixed sizes.
 */
package com.util.codec.binary.base;

public abstract class BaseCodec {
    private final int inputBlockSize;
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int lineSeparatorLength;

    protected BaseCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength) {
        this.inputBlockSize = 3;
        this.encodedBlockSize = 4;
        // Rounded down to a multiple of four; zero disables line wrapping.
        this.lineLength = lineLength > 0 && lineSeparatorLength > 0 ?
                (lineLength / 4) << 2 : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    protected abstract boolean isAlphabetByte(byte b);

    /**
     * Returns true as soon as any byte is 61 or is accepted by isAlphabetByte; null or empty input
     * gives false.
     */
    protected final boolean containsPadOrAlphabet(byte[] data) {
        if (data != null) {
            for (byte b : data) {
                if (61 == b || isAlphabetByte(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    abstract void encode(byte[] data, int offset, int length, CodecBuffer codecBuffer);

    /**
     * Copies at most length pending bytes, from readPos up to pos, into out and advances readPos;
     * once everything has been read, the buffer is dropped. With no buffer, it returns -1 if eof
     * is set and 0 otherwise.
     */
    final int readBuffer(byte[] out, int offset, int length, CodecBuffer codecBuffer) {
        int count = 0;
        if (codecBuffer.buffer != null) {
            if (codecBuffer.buffer != null) {
                count = codecBuffer.pos - codecBuffer.readPos;
            }
            count = Math.min(count, length);
            System.arraycopy(codecBuffer.buffer, codecBuffer.readPos, out, offset, count);
            codecBuffer.readPos += count;
            if (codecBuffer.readPos >= codecBuffer.pos) {
                codecBuffer.buffer = null;
            }
        } else if (codecBuffer.eof) {
            count = -1;
        }
        return count;
    }

    protected final byte[] ensureBufferSize(int size, CodecBuffer codecBuffer) {
        byte[] result;
        // A missing buffer starts at 8192 bytes with both positions reset; a buffer too small for
        // size more bytes is doubled once, keeping its contents and positions.
        if (codecBuffer.buffer == null || codecBuffer.buffer.length < codecBuffer.pos + size) {
            if (codecBuffer.buffer == null) {
                codecBuffer.buffer = new byte[8192];
                codecBuffer.pos = 0;
                codecBuffer.readPos = 0;
            } else {
                result = new byte[(codecBuffer.buffer.length << 1)];
                System.arraycopy(codecBuffer.buffer, 0, result, 0, codecBuffer.buffer.length);
                codecBuffer.buffer = result;
            }
            result = codecBuffer.buffer;
        } else {
            result = codecBuffer.buffer;
        }
        return result;
    }

    public final long getEncodedLength(byte[] pArray) {
        // Example: 10 input bytes make 4 blocks, or 16 bytes; with lineLength 76 and a 2-byte
        // separator, (76 + 16 - 1) / 76 = 1 separator is added, giving 18.
        long encodedLength = (long) (((pArray.length + this.inputBlockSize) - 1) / this.inputBlockSize) * this.encodedBlockSize;
        if (this.lineLength > 0) {
            encodedLength += (((this.lineLength + encodedLength) - 1) / this.lineLength) * this.lineSeparatorLength;
        }
        return encodedLength;
    }

    abstract void decode(byte[] data, int offset, int length, CodecBuffer codecBuffer);
}
