/*
 * Abstract pointer drawer holding its PointerImageView, an int flag value and a draw step.
 */
package com.huawei.ahdp.session;

import android.graphics.Canvas;

public abstract class PointerRenderer {
    protected PointerImageView pointerView;

    public abstract int getFlags();

    public abstract void setFlags(int flag);

    public abstract void draw(Canvas canvas);
}
