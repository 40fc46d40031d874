package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any hover sets flag 4 on the frame and the water mask tool; returning false leaves the event
 * unconsumed.
 */
final class MouseHoverListener implements View.OnHoverListener {
    private SessionActivity activity;

    MouseHoverListener(SessionActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        // srFrame may be null here, but waterMaskTool is used without a check.
        if (activity.srFrame != null)
            activity.srFrame.addFlags(4);

        activity.waterMaskTool.addFlags(4);

        return false;
    }
}
