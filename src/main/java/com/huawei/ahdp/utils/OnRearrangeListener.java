/*
 * Callback reporting that an item moved from one position to another.
 */
package com.huawei.ahdp.utils;

public interface OnRearrangeListener {
    void onRearrange(int oldPosition, int newPosition);
}
