/*
 * Flips mouse mode on each start or stop call, so two start calls in a row turn it on and then
 * back off. trackpadEnabled always follows mouseModeEnabled.
 */
package com.huawei.ahdp.session;

final class MouseModeToggleListener implements MouseModeSwitch {
    private SessionActivity activity;

    private MouseModeToggleListener(SessionActivity act) {
        activity = act;
    }

    MouseModeToggleListener(SessionActivity act, byte unused) {
        this(act);
    }

    private void toggleMouseMode() {
        activity.mouseModeEnabled = !activity.mouseModeEnabled;
        activity.scrollView.trackpadEnabled = activity.mouseModeEnabled;
        // Turning on sets flag 1, clears flag 8 and redraws; turning off only clears flag 1.
        // pointerView must be non-null either way.
        if (activity.mouseModeEnabled) {
            activity.pointerView.addFlags(1);
            activity.pointerView.removeFlags(8);
            activity.pointerView.invalidate();
        } else {
            activity.pointerView.removeFlags(1);
        }
    }

    @Override
    public final void start() {
        toggleMouseMode();
    }

    @Override
    public final void stop() {
        toggleMouseMode();
    }
}
