/*
 * Mutable record: FloatingMenuBuilder fills view and size, and FloatPanelHolder.open fills x and
 * y.
 */
package com.huawei.ahdp.utils;

import android.view.View;

/**
 * One item of a floating action menu: its view and the place and size it takes when the menu is
 * open, in the container's pixels.
 */
public class GridItem
{
    public View view;
    public int x;
    public int y;
    public int width;
    public int height;
}
