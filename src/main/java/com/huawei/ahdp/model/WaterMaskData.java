/*
 * A plain data holder with public mutable fields and no methods; every field starts at 0, 0.0 or
 * null until set.
 */
package com.huawei.ahdp.model;

/**
 * One text water mark: its slot index, position, font size, RGBA colour, rotation and text.
 */
public class WaterMaskData {
    public int index;
    public int x;
    public int y;
    public int font_size;
    public int color_rgba;
    public double rotate;
    public String text;
}
