/*
 * Draws the pointer bitmap held by the PointerImageView onto a canvas, scaled by that view's
 * current scale, but only when the stored flag bits allow it. The flags are only stored and
 * returned here, so callers set them through setFlags before draw runs.
 */
package com.huawei.ahdp.session;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BitmapLayer extends PointerRenderer {
    private int flags;

    public BitmapLayer(PointerImageView pointerView) {
        this.pointerView = pointerView;
    }

    @Override
    public final int getFlags() {
        return this.flags;
    }

    @Override
    public final void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Draw only when one of the two low bits is set and bits 2 and 3 are clear
        if (0 != (this.flags & 3) && 0 == (this.flags & 4) && 0 == (this.flags & 8)) {
            Matrix matrix = new Matrix();
            // The same scale is applied to both axes from the canvas origin, so the bitmap is
            // drawn scaled at the top-left corner of the canvas.
            matrix.postScale(this.pointerView.getScale(), this.pointerView.getScale());
            Paint paint = new Paint();
            canvas.drawBitmap(this.pointerView.getPointerBitmap(), matrix, paint);
        }

    }
}
