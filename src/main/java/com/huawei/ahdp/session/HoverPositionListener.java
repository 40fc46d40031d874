package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the hover point that TouchMoveTask later sends and resets to -1.
 */
final class HoverPositionListener implements View.OnHoverListener {
    private SessionActivity activity;

    HoverPositionListener(SessionActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        // Only an action equal to mouseMoveType stores a position; other actions leave touchX
        // and touchY unchanged.
        if (event.getAction() == this.activity.mouseMoveType) {
            this.activity.touchX = (int) event.getX();
            this.activity.touchY = (int) event.getY();
        }
        return false;
    }
}
