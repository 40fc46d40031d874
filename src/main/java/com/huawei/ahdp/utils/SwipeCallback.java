/*
 * Receives SwipeDetector's signed drag distance while dragging, and its open or close decision on
 * release.
 */
package com.huawei.ahdp.utils;

public interface SwipeCallback
{
    public abstract boolean onSwipeMove(int distance);

    public abstract void onSwipeOpen();

    public abstract void onSwipeClose();
}
