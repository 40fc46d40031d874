/*
 * Holds offsets 14000 to 20901, the last ideograph, so the three blocks cover the table without
 * gaps or overlap.
 */
package com.huawei.ahdp.utils;

/**
 * Pinyin indexes of the ideographs U+84B0..U+9FA5 (see PinyinTable).
 */
final class PinyinIndexBlock3
{
    static final byte[] codes;
    static final byte[] flags;

    static
    {
        byte[][] block = PinyinTable.block(14000, 6902);
        codes = block[0];
        flags = block[1];
    }

    private PinyinIndexBlock3()
    {
    }
}
