package com.huawei.ahdp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class UserButtonTouchListener implements View.OnTouchListener {
    private MainActivity activity = null;

    UserButtonTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Press paints both views -16776961 (0xFF0000FF, Color.BLUE). Release restores #2095f5 and
        // then runs the click.
        if (motionEvent.getAction() == 0) {
            this.activity.userButton.setBackgroundColor(-16776961);
            this.activity.userLayout.setBackgroundColor(-16776961);
        }
        if (1 == motionEvent.getAction()) {
            this.activity.userButton.setBackgroundColor(Color.parseColor("#2095f5"));
            this.activity.userLayout.setBackgroundColor(Color.parseColor("#2095f5"));
            MainActivity.openServerList(this.activity);
        }
        // True consumes the whole gesture, so no separate click listener fires.
        return true;
    }
}
