/*
 * Handles hover events for SessionActivity by moving the local pointer to the hover point and
 * rebuilding the mouse button mask from the event. Each new input device is recorded once and adds
 * a pointer flag. When the mask differs from the activity's lastButtonMask, the point is mapped
 * into remote coordinates and one mouse up or down carrying the changed bits is sent, and the new
 * mask is stored. It returns false, so the event is left unconsumed.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.model.KeyboardMapper;

final class HoverListener implements View.OnHoverListener {
    private SessionActivity activity;

    HoverListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onHover(View v, MotionEvent event) {
        int deviceId;

        if (event.getDeviceId() > 0) {
            deviceId = event.getDeviceId();

            // Only the first hover from each positive device id adds flag 2; later hovers find the
            // map entry and skip it.
            if (activity.hoveredDevices.get(deviceId) == null) {
                activity.hoveredDevices.put(deviceId, Boolean.TRUE);
                activity.pointerView.addFlags(2);

            }
        }

        // Flag 4 on srFrame and flags 4 and 8 on pointerView are cleared on every hover.
        activity.srFrame.removeFlags(4);
        activity.pointerView.removeFlags(4);
        activity.pointerView.removeFlags(8);

        activity.hoverX = (int) event.getX();
        activity.hoverY = (int) event.getY();

        // Button bits are packed into a mask: primary is 1, secondary and back are both 2, and
        // tertiary is 4.
        int buttonState = event.getButtonState();
        int flags = 0;

        if (MotionEvent.BUTTON_PRIMARY == (buttonState & MotionEvent.BUTTON_PRIMARY)) {
            flags = 1;
        }
        if (MotionEvent.BUTTON_SECONDARY == (buttonState & MotionEvent.BUTTON_SECONDARY)) {
            flags |= 2;
        }
        if (MotionEvent.BUTTON_BACK == (buttonState & MotionEvent.BUTTON_BACK)) {
            flags |= 2;
        }
        if (MotionEvent.BUTTON_TERTIARY == (buttonState & MotionEvent.BUTTON_TERTIARY)) {
            flags |= 4;
        }

        activity.pointerView.setPointerPosition(activity.hoverX, activity.hoverY);

        event.getAction();

        if (activity.lastButtonMask != flags) {
            // The screen point plus the scroll offset is divided by the current scale, and the
            // +0.5 rounds before the int cast; e.g. hoverX 100, scrollX 50, scale 2 gives 75.5,
            // sent as 75.
            float x = (activity.hoverX + activity.scrollView.getScrollX()) / activity.currentScale + 0.5f;

            float y = (activity.hoverY + activity.scrollView.getScrollY()) / activity.currentScale + 0.5f;

            // 1: button released, 0: button pressed
            if (flags == (activity.lastButtonMask & flags)) {
                // Reached when every new bit was already set, so bits were only cleared; the XOR
                // names the released ones, e.g. last 3, new 1 sends up for 2.
                activity.keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_UP, activity.lastButtonMask ^ flags,
                        (int) x, (int) y, 0);
            } else {
                // At least one new bit appeared, and a down is sent for all changed bits,
                // including any cleared in the same event; e.g. last 1, new 2 sends down for 3.
                activity.keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_DOWN, activity.lastButtonMask ^ flags,
                        (int) x, (int) y, 0);
            }

            activity.hoverX = -1;
            activity.hoverY = -1;
            activity.lastButtonMask = flags;
        }

        // return true indicates that event is consumed
        return false;
    }
}
