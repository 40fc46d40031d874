package com.huawei.ahdp.utils;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class GravityLayoutParams extends FrameLayout.LayoutParams {

    public GravityLayoutParams(int width, int height, int gravity) {
        // The gravity passed to the superclass is always bottom-right.
        super(width, height, Gravity.BOTTOM | Gravity.RIGHT);
    }
}
