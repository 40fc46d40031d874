/*
 * Converts one-finger moves into relative pointer motion. Each move after the first sends the
 * integer position change and the time since the previous event to inputCallback.moveBy.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;

import com.huawei.ahdp.utils.TouchCallback;

final class SurfacePanListener implements TouchCallback {

    private SessionSurfaceView surfaceView;

    private int lastX;

    private int lastY;

    private boolean firstMove;

    private long lastEventTime;

    SurfacePanListener(SessionSurfaceView view) {
        surfaceView = view;

        lastX = 0;
        lastY = 0;
        firstMove = true;
        lastEventTime = 0L;
    }

    @Override
    public final boolean onRelease() {
        firstMove = true;

        return false;
    }

    @Override
    public final boolean onMove(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The first move after a release only records a starting point, so the jump from the old
        // finger position is not sent.
        if (firstMove) {
            lastX = x;
            lastY = y;
            firstMove = false;
        } else {
            int moveX = x - lastX;
            int moveY = y - lastY;

            if (null != surfaceView.inputCallback) {
                surfaceView.inputCallback.moveBy(moveX, moveY, event.getEventTime() - lastEventTime);
            }

            lastX = x;
            lastY = y;
        }

        // Updated on every move, including the first, so each time delta is measured from the
        // previous event.
        lastEventTime = event.getEventTime();

        return false;
    }
}
