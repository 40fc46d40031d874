package com.huawei.ahdp;

public final class StyleableAttrs {
    /**
     * The array is public and mutable, so a write to any element is seen by every reader in the
     * process.
     */
    public static final int[] ATTRS;

    // Only ATTRS is kept; the other attribute arrays are built and discarded.
    static {
        // All arrays are built once, on first use of the class.
        int[] iconGroup = {2130771972, 2130771973};
        ATTRS = new int[]{16842948, 16842964, 2130771968, 2130771970, 2130771974, 2130771975, 2130771976, 2130771977,
                2130771978};
        int[] tabLayout = {16842964, 2130771968, 2130771969, 2130771970, 2130771971, 2130771979, 2130771980};
        (new int[1])[0] = 2130771981;
        int[] textAppearance = {16842901, 16842904, 16842964, 2130771969, 2130771982, 2130771983, 2130771984, 2130771985,
                2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992};
        int[] textViewLineHeight = {16842964, 2130771969, 2130771993, 2130771994, 2130771995};
        int[] textViewSize = {2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
    }
}
