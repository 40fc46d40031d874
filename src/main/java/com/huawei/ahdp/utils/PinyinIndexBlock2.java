/*
 * Holds the packed reading indexes of PinyinTable offsets 7000 to 13999, built once when this
 * class first loads.
 */
package com.huawei.ahdp.utils;

/**
 * Pinyin indexes of the ideographs U+6958..U+84AF (see PinyinTable).
 */
final class PinyinIndexBlock2
{
    static final byte[] codes;
    static final byte[] flags;

    static
    {
        byte[][] block = PinyinTable.block(7000, 7000);
        codes = block[0];
        flags = block[1];
    }

    private PinyinIndexBlock2()
    {
    }
}
