/*
 * Adapter from swipe gestures to the app menu calls of the surface view's input callback. The
 * callback is looked up on the view at each call, so setting or clearing it there takes effect at
 * once.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.SwipeCallback;

/**
 * Swipe close opens the app menu, each move slides it, and swipe open closes it.
 */
final class SurfaceSwipeListener implements SwipeCallback {

    private SessionSurfaceView surfaceView;

    SurfaceSwipeListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public final void onSwipeClose() {
        // With no callback the swipe does nothing.
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.openAppMenu();
        }
    }

    @Override
    public final boolean onSwipeMove(int amount) {
        if (null != surfaceView.inputCallback) {
            // The swipe amount is passed on unchanged.
            surfaceView.inputCallback.slideAppMenu(amount);
        }

        // Always returns false, with or without a callback.
        return false;
    }

    @Override
    public final void onSwipeOpen() {
        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.closeAppMenu();
        }
    }
}
