/*
 * Forwards a three-finger gesture to inputCallback.tripleTap with a log line, and reports it
 * handled even when no callback is set.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.GestureCallback;
import com.huawei.ahdp.utils.Log;

final class SurfaceTripleTapListener implements GestureCallback {

    private SessionSurfaceView surfaceView;

    SurfaceTripleTapListener(SessionSurfaceView view) {
        surfaceView = view;
    }

    @Override
    public final boolean onThreeFingerGesture() {
        Log.v("HdpSurfaceView", "triple tap");

        if (null != surfaceView.inputCallback) {
            surfaceView.inputCallback.tripleTap();
        }

        return true;
    }
}
