/*
 * Orientation listener that requests landscape or reverse-landscape on the activity as the device
 * rotates. It tracks the current choice in isLandscape and sends a request only when that state
 * changes. No request is sent while PC cast mode is enabled, but isLandscape is still updated.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.huawei.ahdp.utils.PcModeUtil;

public final class OrientationLocker extends OrientationEventListener {
    private BaseActivity activity = null;
    public boolean isLandscape = false;

    public OrientationLocker(BaseActivity baseActivity, Context context) {
        super(context);
        this.activity = baseActivity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Angles 0–9 and 351–359 are ignored, and 120–240 and 300–350 keep the current state.
        if (orientation != ORIENTATION_UNKNOWN) {
            // For example, 90 falls in 61–119, 270 falls in 241–299, and 45 reaches the empty
            // branch, like 120–240.
            if (orientation <= 350 && orientation >= 10) {
                if (orientation > 60 && orientation < 120) {
                    if (!PcModeUtil.isPcCastEnabled() && this.isLandscape) {
                        // Only on the change from landscape, so repeated events in this band send
                        // no second request.
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    this.isLandscape = false;
                } else if ((orientation > 150 && orientation < 210) || orientation <= 240 || orientation >= 300) {
                } else {
                    // 241–299 requests landscape once, when coming from the non-landscape state.
                    if (!PcModeUtil.isPcCastEnabled() && !this.isLandscape) {
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    this.isLandscape = true;
                }
            }
        }
    }
}
