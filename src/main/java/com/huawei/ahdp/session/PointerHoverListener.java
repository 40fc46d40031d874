package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sets flag 4 on every hover; srFrame and pointerView must both be non-null. Returns false so
 * the event passes on.
 */
final class PointerHoverListener implements View.OnHoverListener {
    private SessionActivity activity;

    PointerHoverListener(SessionActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        activity.srFrame.addFlags(4);
        activity.pointerView.addFlags(4);
        return false;
    }
}
