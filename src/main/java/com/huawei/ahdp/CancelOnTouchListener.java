/*
 * Touch listener that closes the given activity with a cancelled result when a touch ends.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class CancelOnTouchListener implements View.OnTouchListener {
    private BaseActivity activity = null;

    CancelOnTouchListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.finish();
        }
        // Returns true for every action, so down and move events are consumed as well and never
        // reach the view.
        return true;
    }
}
