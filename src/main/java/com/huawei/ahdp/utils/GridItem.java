package com.huawei.ahdp.utils;

import android.view.View;

/**
 * One button of the floating menu: its view, its size, and the top-left position (x, y) in the
 * menu's container where FloatPanelHolder places it when the menu is open.
 */
public final class GridItem
{
    public View view;
    public int x;
    public int y;
    public int width;
    public int height;

    public GridItem(View view, int width, int height)
    {
        this.view = view;
        this.width = width;
        this.height = height;
    }
}
