/*
 * Builder for FloatPanelHolder. addSubActionView wraps each button in a GridItem in call order,
 * which is also their order along the arc, and attachTo sets the anchor. build hands the list to a
 * new holder with a TileAnimator.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the sub-action buttons and the anchor of a floating menu, then builds it. The size is
 * the display's short edge; the menu's radius is derived from it.
 */
public final class FloatingMenuBuilder
{
    private Activity activity;
    private int size;
    private View anchor;
    private List<GridItem> items = new ArrayList<GridItem>();

    public FloatingMenuBuilder(Activity activity, int size)
    {
        this.activity = activity;
        this.size = size;
    }

    /**
     * The button's own layout size, set by SubActionButtonBuilder, is its size in the menu.
     */
    public final FloatingMenuBuilder addSubActionView(SubActionButton button)
    {
        GridItem item = new GridItem();
        item.view = button;
        // The button must already have layout params; without them getLayoutParams returns null
        // and this throws.
        item.width = button.getLayoutParams().width;
        item.height = button.getLayoutParams().height;
        items.add(item);
        return this;
    }

    public final FloatingMenuBuilder attachTo(View anchor)
    {
        this.anchor = anchor;
        return this;
    }

    public final FloatPanelHolder build()
    {
        // The radius is a fifth of size: a short edge of 1080 gives 216 pixels.
        return new FloatPanelHolder(activity, anchor, items, size / 5, new TileAnimator());
    }
}
