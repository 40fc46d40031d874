/*
 * Draws the pointer view's bitmap at the canvas origin, scaled by the view's scale on both axes,
 * but only while the last flag value set was 1.
 */
package com.huawei.ahdp.session;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class BasicPointerRenderer extends PointerRenderer {
    private boolean pointerShown = false;

    public BasicPointerRenderer(PointerImageView pointerView) {
        this.pointerView = pointerView;
    }

    @Override
    public final int getFlags() {
        return 0;
    }

    @Override
    public final void setFlags(int flag) {
        // Only exactly 1 shows the pointer; 0 or combined bits such as 3 hide it.
        if (1 == flag) {
            pointerShown = true;
        } else {
            pointerShown = false;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (pointerShown) {
            Matrix matrix = new Matrix();

            matrix.postScale(pointerView.getScale(), pointerView.getScale());

            Paint paint = new Paint();
            canvas.drawBitmap(pointerView.getPointerBitmap(), matrix, paint);
        }

    }
}
