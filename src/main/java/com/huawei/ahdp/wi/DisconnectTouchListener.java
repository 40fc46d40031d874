/*
 * Turns a finger lift on the attached view into a cancelled activity result followed by a
 * disconnect confirmation.
 */
package com.huawei.ahdp.wi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

class DisconnectTouchListener implements View.OnTouchListener {
    final LocalWIActivity activity;

    DisconnectTouchListener(LocalWIActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch event, the down and move events included.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // The result is recorded before confirmDisconnect runs. Only ACTION_UP reaches here,
            // so one tap triggers the pair once.
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.confirmDisconnect();
        }
        return true;
    }
}
