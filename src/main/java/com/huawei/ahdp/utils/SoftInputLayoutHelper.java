/*
 * Does two separate jobs. install hooks the content frame's first child and, on each layout
 * change, resizes it to fit above the soft keyboard. toPinyin maps a character from U+4E00 onward
 * to a PinyinTable name using a 9-bit index, taken from one of three index blocks chosen by code
 * point.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class SoftInputLayoutHelper {
    View contentView;
    /**
     * Visible height at the last resize, so layouts that leave it unchanged are skipped. It starts
     * at 0, so the first layout pass always resizes.
     */
    int lastVisibleHeight;
    FrameLayout.LayoutParams contentParams;

    private SoftInputLayoutHelper(Activity activity) {
        this.contentView = ((FrameLayout) activity.
                findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().
                addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        this.contentParams = ((FrameLayout.LayoutParams) this.contentView.getLayoutParams());
    }

    public static String toPinyin(char character) {
        boolean valid = false;

        // Characters in the range whose index is 0 are returned unchanged, as is anything outside
        // the range. U+3007 is handled separately.
        if (('一' <= character && character <= '龥' && lookupIndex(character) > 0)
                || '〇' == character) {
            valid = true;
        }

        if (!valid) {
            return String.valueOf(character);
        }

        String pinyin;
        if (character == '〇') {
            pinyin = "LING";
        } else {
            pinyin = PinyinTable.pinyinNames[lookupIndex(character)];
        }

        return pinyin;
    }

    private static short readPinyinIndex(byte[] flags, byte[] indexArray, int index) {
        short result;

        result = (short) (indexArray[index] & 0xFF);

        // The low 8 bits come from indexArray and the flag bit adds 256. For example, index 10
        // tests flags[1] against bitMasks[2], so results reach at most 511.
        if ((flags[index / 8] & PinyinTable.bitMasks[index % 8]) != 0) {
            result |= 1 << 8;
        }

        return result;
    }

    /**
     * Call after the content view is set, because the constructor reads the content frame's first
     * child.
     */
    public static void install(Activity activity) {
        new SoftInputLayoutHelper(activity);
    }

    // Shrinks the content to the visible frame while the soft keyboard covers more than a quarter of the root view.
    static void onGlobalLayoutChanged(SoftInputLayoutHelper helper) {
        Rect rect = new Rect();
        helper.contentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        if (visibleHeight != helper.lastVisibleHeight) {
            int rootHeight = helper.contentView.getRootView().getHeight();
            int heightDifference = rootHeight - visibleHeight;
            // For example, with root 2000 and visible 1200, the difference of 800 exceeds 500, so
            // height becomes 1200. With visible 1900, the gap of 100 restores 2000.
            if (heightDifference > rootHeight / 4) {
                helper.contentParams.height = rootHeight - heightDifference;
            } else {
                helper.contentParams.height = rootHeight;
            }
            helper.contentView.requestLayout();
            helper.lastVisibleHeight = visibleHeight;
        }
    }

    private static int lookupIndex(char ch) {
        // Offset from U+4E00, split into blocks of 7000 entries. For example, offset 9000 reads
        // entry 2000 of block 2.
        int indexInLongArray = ch - 0x4e00;

        if (indexInLongArray >= 0 && indexInLongArray < 7000) {
            return readPinyinIndex(PinyinIndexBlock1.flags, PinyinIndexBlock1.codes,
                    indexInLongArray);
        } else if (7000 <= indexInLongArray
                && indexInLongArray < 14000) {
            return readPinyinIndex(PinyinIndexBlock2.flags, PinyinIndexBlock2.codes,
                    indexInLongArray - 7000);
        } else {
            return readPinyinIndex(PinyinIndexBlock3.flags, PinyinIndexBlock3.codes,
                    indexInLongArray - 14000);
        }
    }
}
