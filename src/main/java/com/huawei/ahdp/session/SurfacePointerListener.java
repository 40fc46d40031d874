/*
 * Adapter from the pointer tracker's listener to the surface view's input callback. Both methods
 * look the callback up on the view at each call.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.PointerListener;

import java.util.List;

/* package */class SurfacePointerListener implements PointerListener {

    /**
     * Read on every event, so a callback set on the view later takes effect at once.
     */
    final SessionSurfaceView surfaceView;

    /**
     * Forwards pointer list changes from the touch tracker to the input callback. numButtons is
     * not passed on.
     */
    SurfacePointerListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public void onPointersChanged(List points, int numButtons) {
        // Without a callback the pointer change is dropped.
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.onPointersChanged(points);
        }
    }

    @Override
    public boolean canStartPointer() {
        // With no callback set, no pointer can start.
        return (null != surfaceView.inputCallback) ? surfaceView.inputCallback.canStartPointer() : false;
    }
}
