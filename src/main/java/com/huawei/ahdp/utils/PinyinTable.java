/*
 * Builds, once when the class loads, the reading index of every ideograph from U+4E00 to U+9FA5
 * and the list of distinct syllables. Each PinyinIndexBlock class then packs its slice through
 * block. Loading any block loads this class first, so pinyin4j is consulted only once.
 */
package com.huawei.ahdp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mandarin readings of the ideographs U+4E00..U+9FA5, built from the pinyin4j data when first
 * used. pinyinNames holds each upper-case toneless syllable once, index 0 standing for none;
 * PinyinIndexBlock1..3 hold the 9-bit index of each ideograph's first reading.
 */
final class PinyinTable
{
    /**
     * Entry i of a block uses bit i % 8 of its flags byte.
     */
    static final byte[] bitMasks = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};

    static final String[] pinyinNames;

    /**
     * The index of each ideograph's reading, from U+4E00 on.
     */
    private static final short[] indexes = new short['\u9fa5' - '\u4e00' + 1];

    static
    {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Upper case without tones and with ü written as V, so readings that differ only in tone
        // share one name.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<String> names = new ArrayList<String>();
        // Reserves index 0, so an ideograph without a reading keeps the array's default of 0.
        names.add("");
        Map<String, Short> lookup = new HashMap<String, Short>();
        for (int i = 0; i < indexes.length; i++)
        {
            String[] readings;
            try
            {
                readings = PinyinHelper.toHanyuPinyinStringArray((char) ('\u4e00' + i), format);
            }
            catch (BadHanyuPinyinOutputFormatCombination e)
            {
                // A failed lookup counts as no reading.
                readings = null;
            }
            if (readings != null && readings.length > 0)
            {
                // Only the first reading is kept, and lookup gives each syllable one index in
                // order of first appearance.
                Short index = lookup.get(readings[0]);
                if (index == null)
                {
                    index = (short) names.size();
                    lookup.put(readings[0], index);
                    names.add(readings[0]);
                }
                indexes[i] = index;
            }
        }
        pinyinNames = names.toArray(new String[0]);
    }

    private PinyinTable()
    {
    }

    /**
     * Packs count indexes from offset on: the low 8 bits of each into codes, bit 8 into flags,
     * eight entries a byte.
     */
    static byte[][] block(int offset, int count)
    {
        byte[] codes = new byte[count];
        // One flags byte is used per eight entries, rounded up, so 6902 entries need 863 bytes.
        byte[] flags = new byte[(count + 7) / 8];
        for (int i = 0; i < count; i++)
        {
            short index = indexes[offset + i];
            // The byte keeps bits 0 to 7 and is signed, so read it back with & 0xFF. Index 300
            // stores 44 here and sets the flag bit. The packing holds only while there are fewer
            // than 512 names.
            codes[i] = (byte) index;
            if ((index & 0x100) != 0)
            {
                flags[i / 8] |= bitMasks[i % 8];
            }
        }
        return new byte[][] {codes, flags};
    }
}
