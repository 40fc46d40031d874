/*
 * Holds a single int, starting at 0, that callers can change.
 */
package com.huawei.ahdp.session;

public final class MutableIntHolder {
    int value = 0;
}
