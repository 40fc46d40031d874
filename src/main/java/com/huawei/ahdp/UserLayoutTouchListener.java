package com.huawei.ahdp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Same behaviour as UserButtonTouchListener: blue on press; on release, #2095f5 restored and the user
 * button click runs.
 */
final class UserLayoutTouchListener implements View.OnTouchListener {
    private MainActivity activity = null;

    UserLayoutTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.userButton.setBackgroundColor(Color.BLUE);
            this.activity.userLayout.setBackgroundColor(Color.BLUE);
        }
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            this.activity.userButton.setBackgroundColor(Color.parseColor("#2095f5"));
            this.activity.userLayout.setBackgroundColor(Color.parseColor("#2095f5"));
            MainActivity.openServerList(this.activity);
        }
        return true;
    }
}
