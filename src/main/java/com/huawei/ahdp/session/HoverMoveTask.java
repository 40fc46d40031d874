/*
 * Scheduled work that turns a stored hover point in view coordinates into one mouse move in
 * content coordinates. It reads hoverX, hoverY, the scroll offsets and currentScale from the
 * activity and writes -1 back, so the point lives in activity fields that this task and the
 * activity share.
 */
package com.huawei.ahdp.session;

import java.util.TimerTask;

/**
 * Timer task that sends one mouse move for the last hover point, then resets it to -1 so the point is
 * sent only once.
 */
final class HoverMoveTask extends TimerTask {
    private SessionActivity activity;

    private HoverMoveTask(SessionActivity act) {
        this.activity = act;
    }

    HoverMoveTask(SessionActivity act, byte unused) {
        this(act);
    }

    @Override
    public final void run() {
        // Both coordinates must be set; if only one is -1, nothing is sent and the other keeps its
        // value.
        if (this.activity.hoverX != -1 && this.activity.hoverY != -1) {
            // View to content coordinates: add scroll, divide by scale, round with +0.5; e.g.
            // hover 100, scroll 50, scale 1.5 gives 100.
            int nScaledX = (int) ((this.activity.hoverX + this.activity.scrollView.getScrollX()) / this.activity.currentScale
                    + 0.5f);
            int nScaledY = (int) ((this.activity.hoverY + this.activity.scrollView.getScrollY()) / this.activity.currentScale
                    + 0.5f);

            // The event type is read from activity.mouseMoveType each time the task runs.
            this.activity.keyboardMapper.processMouseEvent(this.activity.mouseMoveType, 0, nScaledX, nScaledY, 0);

            // clear pos
            this.activity.hoverX = -1;
            this.activity.hoverY = -1;
        }
    }
}
