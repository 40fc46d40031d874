/*
 * Scheduled work that reads the pending touch point from the activity, converts it to content
 * coordinates unless mouse mode is on, and sends it as one mouse event. The point lives in the
 * activity's touchX and touchY fields, shared with the code that stores it, and writing -1 into
 * them marks it consumed.
 */
package com.huawei.ahdp.session;

import java.util.TimerTask;

/**
 * Timer task that sends the stored touch point as event mouseMoveType, then clears it.
 */
final class TouchMoveTask extends TimerTask {
    private SessionActivity activity;

    private TouchMoveTask(SessionActivity act) {
        this.activity = act;
    }

    TouchMoveTask(SessionActivity act, byte unused) {
        this(act);
    }

    @Override
    public final void run() {
        // -1 in either coordinate means no point is pending.
        if (this.activity.touchX == -1 || this.activity.touchY == -1)
            return;

        // e.g. touchX 300, scrollX 0 and scale 2.0 give 150.
        int nScaledX = (int) ((this.activity.touchX + this.activity.scrollView.getScrollX()) / this.activity.currentScale
                + 0.5f);
        // Y uses scrollY and the same scale as x.
        int nScaledY = (int) ((this.activity.touchY + this.activity.scrollView.getScrollY()) / this.activity.currentScale
                + 0.5f);

        // The scaled values computed above are discarded here: touchX 300 goes out as 300, not
        // 150.
        if (this.activity.mouseModeEnabled) {
            // in mouse mode the raw coordinates are sent unscaled
            nScaledX = this.activity.touchX;
            nScaledY = this.activity.touchY;
        }

        // With no keyboardMapper the point is still cleared, so it is dropped.
        if (this.activity.keyboardMapper != null) {
            // The event type comes from activity.mouseMoveType, read each time the task runs.
            this.activity.keyboardMapper.processMouseEvent(this.activity.mouseMoveType, 0, nScaledX, nScaledY, 0);
        }

        // clear pos
        this.activity.touchX = -1;
        this.activity.touchY = -1;
    }
}
