/*
 * Scrolls its content vertically on request. scrollTo applies a position on the calling thread,
 * while snapTo posts the position to the view's queue so it is applied on the main thread.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout whose content SmoothScrollThread moves step by step: each posted step scrolls
 * it to a position, and snapTo settles it on the last one.
 */
public class StickyLayout extends LinearLayout
{
    public StickyLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Runs on the main thread, from the steps SmoothScrollThread posts.
     */
    final void scrollTo(int y)
    {
        // x is always 0, so only the vertical offset ever changes.
        scrollTo(0, y);
    }

    /**
     * Called on SmoothScrollThread's own thread, so the position is posted to the main thread.
     */
    final void snapTo(final int y)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs later on the main thread with the y captured when snapTo was called.
                scrollTo(0, y);
            }
        });
    }
}
