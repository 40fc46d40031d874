/*
 * Holds the packed reading indexes of PinyinTable offsets 0 to 6999, built once when this class
 * first loads.
 */
package com.huawei.ahdp.utils;

/**
 * Pinyin indexes of the ideographs U+4E00..U+6957 (see PinyinTable).
 */
final class PinyinIndexBlock1
{
    static final byte[] codes;
    static final byte[] flags;

    static
    {
        byte[][] block = PinyinTable.block(0, 7000);
        codes = block[0];
        flags = block[1];
    }

    private PinyinIndexBlock1()
    {
    }
}
