package com.huawei.ahdp.wi;

import android.view.MotionEvent;
import android.view.View;

/**
 * Asks to confirm a disconnect when a touch ends.
 */
class DisconnectTouchListener implements View.OnTouchListener {
    final LocalWIActivity activity;

    DisconnectTouchListener(LocalWIActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // 1 is ACTION_UP. Returning true consumes every touch event, the down and move events
        // included.
        if (1 == event.getAction()) {
            this.activity.setResult(0);
            this.activity.confirmDisconnect();
        }
        return true;
    }
}
