package com.huawei.ahdp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SettingsLayoutTouchListener implements View.OnTouchListener {
    private MainActivity activity;

    SettingsLayoutTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Behaves the same as SettingsButtonTouchListener: blue while pressed, #2095f5 again on release,
     * then the same MainActivity action runs.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.settingsButton.setBackgroundColor(Color.BLUE);
            this.activity.settingsLayout.setBackgroundColor(Color.BLUE);
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            this.activity.settingsButton.setBackgroundColor(Color.parseColor("#2095f5"));
            this.activity.settingsLayout.setBackgroundColor(Color.parseColor("#2095f5"));
            MainActivity.openSessionSettings(this.activity);
        }
        return true;
    }
}
