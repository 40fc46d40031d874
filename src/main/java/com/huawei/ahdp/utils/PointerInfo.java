/*
 * Mutable value object for one pointer; every field is public, set in the constructor and not
 * checked here.
 */
package com.huawei.ahdp.utils;

/**
 * One touch pointer as MultiTouchTracker reports it and the engine reads it: the pointer id, its
 * state flag and its position in view pixels.
 */
public final class PointerInfo
{
    public int id;
    public int pointFlag;
    public int x;
    public int y;

    public PointerInfo(int id, int pointFlag, int x, int y)
    {
        this.id = id;
        this.pointFlag = pointFlag;
        this.x = x;
        this.y = y;
    }
}
