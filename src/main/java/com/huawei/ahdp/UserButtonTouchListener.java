/*
 * Gives the user button a pressed look while it is touched, and on release opens the server list
 * through MainActivity.openServerList. It writes the activity's userButton and userLayout fields
 * directly, so both must be set before any touch arrives.
 */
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
        // Press paints both views blue. Release restores #2095f5 and then runs the click.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.userButton.setBackgroundColor(Color.BLUE);
            this.activity.userLayout.setBackgroundColor(Color.BLUE);
        }
        // ACTION_CANCEL is neither case, so a cancelled gesture leaves both views blue until the
        // next release.
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            this.activity.userButton.setBackgroundColor(Color.parseColor("#2095f5"));
            this.activity.userLayout.setBackgroundColor(Color.parseColor("#2095f5"));
            MainActivity.openServerList(this.activity);
        }
        // True consumes the whole gesture, so no separate click listener fires.
        return true;
    }
}
