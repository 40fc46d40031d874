/*
 * Turns device rotation angles into landscape or reverse-landscape requests for SessionActivity,
 * and reports each reading to onServerSessionStateChange. The landscape field remembers the last
 * side chosen, so a request is made only when the side changes, and no request is made while PC
 * casting is enabled.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.huawei.ahdp.utils.PcModeUtil;

final class OrientationChangeListener extends OrientationEventListener {
    private SessionActivity activity;
    public boolean landscape = false;

    public OrientationChangeListener(SessionActivity act, Context context) {
        super(context);
        activity = act;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Angles 0 to 9 and 351 to 359 skip the side tests but are still reported below.
            if ((orientation <= 350) && (orientation >= 10)) {
                // E.g. 90 while landscape is set asks for reverse landscape and clears the field;
                // 270 while it is clear asks for landscape and sets it. Angles outside 61-119 and
                // 241-299 keep the field as it is.
                if (orientation > 60 && orientation < 120) {
                    if (!PcModeUtil.isPcCastEnabled() && landscape) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        SessionActivity.markOrientationChanged(activity, true);
                        if (activity.keyboardShown) {
                            activity.hideKeyboard();
                        }
                    }
                    landscape = false;
                } else {
                    if ((orientation > 150) && (orientation < 210)) {
                    } else if (orientation > 240 && orientation < 300) {
                        if (!PcModeUtil.isPcCastEnabled() && !landscape) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            SessionActivity.markOrientationChanged(activity, true);
                            if (activity.keyboardShown) {
                                activity.hideKeyboard();
                            }
                        }
                        landscape = true;
                    }
                }
            }

            // Runs for every known angle: 2 while landscape is set, otherwise 1.
            if (landscape) {
                activity.onServerSessionStateChange(2);
            } else {
                activity.onServerSessionStateChange(1);
            }

        }
    }
}
