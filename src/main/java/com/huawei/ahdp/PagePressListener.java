/*
 * Turns a release on MainActivity's mask into a page step: a release above half the mask's height
 * calls scrollUp, and any other release calls scrollDown.
 */
package com.huawei.ahdp;

import android.view.MotionEvent;
import android.view.View;

final class PagePressListener implements View.OnTouchListener {
    private MainActivity activity;

    PagePressListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Half the height uses integer division, so a 101 px mask splits at 50.
            if (event.getY() < ((float) (this.activity.mask.getHeight() / 2))) {
                MainActivity.scrollUp(this.activity);
            } else {
                MainActivity.scrollDown(this.activity);
            }
        }
        return true;
    }
}
