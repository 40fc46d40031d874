package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.SwipeCallback;

/**
 * Swipe close starts a zoom, each move adds to it, and swipe open ends it.
 */
final class SurfaceZoomListener implements SwipeCallback {

    private SessionSurfaceView surfaceView;

    SurfaceZoomListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public final void onSwipeClose() {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.startZoom();
        }
    }

    @Override
    public final boolean onSwipeMove(int amount) {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.zoomBy(amount);
        }

        // Always returns false, with or without a callback.
        return false;
    }

    @Override
    public final void onSwipeOpen() {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.endZoom();
        }
    }
}
