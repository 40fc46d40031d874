/*
 * Orders File objects by full path, ignoring case, so "/a/B" sorts before "/a/c". Arguments that
 * are not Files throw ClassCastException.
 */
package com.huawei.ahdp.utils;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    FileNameComparator(FileDialog unused) {
    }

    @Override
    public final int compare(Object leftObj, Object rightObj) {
        File left = (File) leftObj;
        File right = (File) rightObj;
        return left.getPath().compareToIgnoreCase(right.getPath());
    }
}
