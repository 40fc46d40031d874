/*
 * FrameLayout params that take width, height and gravity in one constructor, used for the action
 * button.
 */
package com.huawei.ahdp.utils;

import android.widget.FrameLayout;

public final class GravityLayoutParams extends FrameLayout.LayoutParams {

    public GravityLayoutParams(int width, int height, int gravity) {
        super(width, height, gravity);
    }
}
