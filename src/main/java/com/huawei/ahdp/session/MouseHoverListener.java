package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any hover sets flag 4 on the frame and the pointer view; returning false leaves the event
 * unconsumed.
 */
final class MouseHoverListener implements View.OnHoverListener {
    private SessionActivity activity;

    MouseHoverListener(SessionActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        // srFrame may be null here, but pointerView is used without a check.
        if (activity.srFrame != null)
            activity.srFrame.addFlags(4);

        activity.pointerView.addFlags(4);

        return false;
    }
}
