package com.huawei.ahdp.session;

import android.view.MotionEvent;

import com.huawei.ahdp.utils.TwoFingerGestureListener;

/**
 * Maps two-finger gestures: scrolling locked at the start, unlocked at the end, and wheel steps in
 * between.
 */
final class SurfaceGestureListener implements TwoFingerGestureListener {

    private SessionSurfaceView surfaceView;

    SurfaceGestureListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public final boolean onGestureBegin() {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.lockScroll();
        }

        return true;
    }

    @Override
    public final boolean onTap(MotionEvent e) {
        if (null != surfaceView.inputCallback) {
            // The coordinates are read but not passed on; rightClick() takes none.
            e.getX();
            e.getY();
            surfaceView.inputCallback.rightClick();
        }

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent event) {
        // Positive when the finger moved up. The scroll is anchored at the first event's position.
        float distance = downEvent.getY() - event.getY();

        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.scrollAt(downEvent.getX(), downEvent.getY(), distance);
        }

        return true;
    }

    @Override
    public final boolean onGestureEnd() {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.unlockScroll();
        }

        return true;
    }
}
