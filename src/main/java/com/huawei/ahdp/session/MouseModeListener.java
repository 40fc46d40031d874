/*
 * Turns mouse mode on and off. start shows the pointer centred in the session view root and sets
 * both mode flags; stop hides the pointer and clears both flags.
 */
package com.huawei.ahdp.session;

import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

final class MouseModeListener implements MouseModeSwitch {
    private SessionActivity activity;

    private MouseModeListener(SessionActivity act) {
        activity = act;
    }

    MouseModeListener(SessionActivity act, byte unused) {
        this(act);
    }

    @Override
    public final void start() {
        // Mouse mode turns on only when pointerView exists, but stop turns it off regardless.
        if (activity.pointerView != null) {
            activity.pointerView.show();
            FrameLayout layout = (FrameLayout) activity.findViewById(R.id.sessionViewRoot);
            // Centres the pointer; e.g. a 1080 by 2200 root puts it at 540, 1100.
            activity.pointerView.setPointerPosition(layout.getWidth() / 2, layout.getHeight() / 2);
            activity.mouseModeEnabled = true;
            activity.scrollView.trackpadEnabled = true;
        }
    }

    @Override
    public final void stop() {
        if (activity.pointerView != null) {
            activity.pointerView.hide();
        }
        // Cleared even when pointerView is null, so stop always leaves mouse mode off.
        activity.mouseModeEnabled = false;
        activity.scrollView.trackpadEnabled = false;
    }
}
