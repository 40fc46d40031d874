/*
 * Shows a source text with every character read as '.', while length and subSequence follow the
 * source, so a masked sequence of 8 characters is still 8 long.
 */
package com.huawei.ahdp.utils;

final class MaskingCharSequence implements CharSequence {
    private CharSequence source;

    public MaskingCharSequence(final PasswordMaskTransformation pmt, CharSequence source) {
        this.source = source;
    }

    public final char charAt(int index) {
        return '.';
    }

    public final int length() {
        return source.length();
    }

    public final CharSequence subSequence(int start, int end) {
        // The mask argument is not used by the constructor, so passing null here changes nothing.
        return new MaskingCharSequence(null, source.subSequence(start, end));
    }
}
