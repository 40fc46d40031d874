/*
 * Applies pinch zoom to SessionActivity. Each scale event multiplies currentScale, clamps it, and
 * passes it to the surface view, and to the pointer view when the server cursor is on. It then
 * scrolls so the content under the fingers stays near the focus point.
 */
package com.huawei.ahdp.session;

import android.view.ScaleGestureDetector;

final class ZoomGestureListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {
    private SessionActivity activity;

    private ZoomGestureListener(SessionActivity act) {
        this.activity = act;
    }

    ZoomGestureListener(SessionActivity act, byte unused) {
        this(act);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float lastScale = this.activity.currentScale;
        this.activity.currentScale *= detector.getScaleFactor();
        // Clamped to the range fitScaleY to 2 * fitScaleX; e.g. 1.8 times 1.2 is 2.16, cut to 2.0
        // when fitScaleX is 1.
        this.activity.currentScale = Math.max(this.activity.fitScaleY,
                Math.min(this.activity.currentScale, this.activity.fitScaleX * 2));

        if (this.activity.pointerView != null && this.activity.serverCursorEnabled) {
            this.activity.pointerView.setScale(this.activity.currentScale);
        }
        this.activity.surfaceView.setScale(this.activity.currentScale);

        // Get new focus point while scrolling.
        float focusX = detector.getFocusX() / lastScale * this.activity.currentScale;
        float focusY = detector.getFocusY() / lastScale * this.activity.currentScale;

        // Scroll content while your finger move.
        float dx = focusX - detector.getFocusX();
        float dy = focusY - detector.getFocusY();

        if (this.activity.currentScale >= 1.0f && this.activity.scrollView.getScrollX() == 0
                && this.activity.scrollView.getScrollY() == 0) {
            this.activity.scrollView.scrollBy(2, 2);
        } else {
            // Adding 0.5 before the int cast rounds positive shifts; negative ones are truncated
            // towards zero, e.g. -1.7 becomes -1.
            this.activity.scrollView.scrollBy((int) (dx + 0.5f), (int) (dy + 0.5f));
        }

        // Returning true makes the detector measure the next factor from this event.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.activity.scrollView.setPinchIdle(false);
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        this.activity.scrollView.setPinchIdle(true);
    }
}
