/*
 * Maps single-finger gestures to session input. A tap or double tap sends a tap at its point, and
 * a long press locks scrolling and presses there, starting a drag. While dragging, scrolls become
 * drags, and a single tap up or a show-press ends the drag. dragging is the only state, and only
 * onLongPress sets it.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;

import com.huawei.ahdp.utils.SimpleGestureListener;

final class SurfaceTouchListener extends SimpleGestureListener {

    private SessionSurfaceView surfaceView;

    private boolean dragging = false;

    SurfaceTouchListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public final boolean consumeDown() {
        return true;
    }

    /**
     * Always unlocks scrolling; the release at a position is sent only when a drag was active.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.unlockScroll();
        }

        if (dragging) {
            if (null != surfaceView.inputCallback) {
                surfaceView.inputCallback.releaseAt(e.getX(), e.getY());
            }

            dragging = false;
        }

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event, float dx, float dy) {
        // Scrolls with no long press before them are ignored and reported unhandled.
        if (null != surfaceView.inputCallback && dragging) {
            surfaceView.inputCallback.dragAt(event.getX(), event.getY(), dx, dy);
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.lockScroll();
            surfaceView.inputCallback.pressAt(e.getX(), e.getY());
        }

        dragging = true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        // Unlike onSingleTapUp, this sends a release whether or not a drag was active.
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.unlockScroll();
            // Ends any drag: unlocks scrolling and releases the position.
            surfaceView.inputCallback.releaseAt(e.getX(), e.getY());
        }

        dragging = false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.doubleTapAt(e.getX(), e.getY());
        }

        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.tapAt(e.getX(), e.getY());
        }

        return true;
    }
}
