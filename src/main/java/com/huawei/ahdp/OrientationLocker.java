package com.huawei.ahdp;

import android.content.Context;
import android.view.OrientationEventListener;

import com.huawei.ahdp.utils.PcModeUtil;

/**
 * Locks the activity to landscape or reverse landscape as the device turns.
 */
public final class OrientationLocker extends OrientationEventListener {
    private BaseActivity activity = null;
    public boolean isLandscape = false;

    public OrientationLocker(BaseActivity baseActivity, Context context) {
        super(context);
        this.activity = baseActivity;
    }

    @Override
    public final void onOrientationChanged(int i) {
        // -1 is ORIENTATION_UNKNOWN. Angles 0–9 and 351–359 are ignored, and 120–240 and 300–350
        // keep the current state.
        if (i != -1) {
            if (i <= 350 && i >= 10) {
                if (i > 60 && i < 120) {
                    if (!PcModeUtil.isPcCastEnabled() && this.isLandscape) {
                        // 8 is SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
                        this.activity.setRequestedOrientation(8);
                    }
                    this.isLandscape = false;
                } else if ((i > 150 && i < 210) || i <= 240 || i >= 300) {
                } else {
                    if (!PcModeUtil.isPcCastEnabled() && !this.isLandscape) {
                        // 0 is SCREEN_ORIENTATION_LANDSCAPE.
                        this.activity.setRequestedOrientation(0);
                    }
                    this.isLandscape = true;
                }
            }
        }
    }
}
