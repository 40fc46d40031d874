/*
 * Gives the settings button a pressed look while it is touched, and on release opens the session
 * settings through MainActivity.openSessionSettings. It writes the activity's settingsButton and
 * settingsLayout fields directly, so both must be set before touches arrive.
 */
package com.huawei.ahdp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SettingsButtonTouchListener implements View.OnTouchListener {
    private MainActivity activity;

    SettingsButtonTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * On press, both settings views turn blue. On release, they get #2095f5 again and
     * the MainActivity action runs. All events are consumed.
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
        // ACTION_CANCEL matches neither branch, so a cancelled gesture leaves both views blue and
        // opens nothing.
        return true;
    }
}
