/*
 * Tags srFrame and pointerView by input source on each touch: mouse events set flag 4, and other
 * sources clear flag 4 and set flag 8 on the pointer. Returning false lets the view still handle
 * the event.
 */
package com.huawei.ahdp.session;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

final class TouchInputListener implements View.OnTouchListener {
    private SessionActivity activity;

    TouchInputListener(SessionActivity act) {
        activity = act;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // flag 4 is set for mouse input and cleared for any other source
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            this.activity.srFrame.addFlags(4);
            this.activity.pointerView.addFlags(4);
        } else {
            this.activity.srFrame.removeFlags(4);
            this.activity.pointerView.removeFlags(4);
            this.activity.pointerView.addFlags(8);
        }
        return false;
    }
}
