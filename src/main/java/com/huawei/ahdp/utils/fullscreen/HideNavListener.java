/*
 * Re-hides the navigation bar for FullScreenUtils.hideNavigationBar whenever a system UI
 * visibility change arrives without SYSTEM_UI_FLAG_FULLSCREEN on a device with a navigation bar.
 */
package com.huawei.ahdp.utils.fullscreen;

import android.util.Log;
import android.view.View;

/**
 * Listener to SystemUiVisibilityChange
 */
final class HideNavListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Stamped before the check, so every change is recorded, including ones that need no
        // re-hiding.
        fullScreenUtils.lastUiChangeTime = System.currentTimeMillis();
        // Detect when we go out of SYSTEM_UI_FLAG_FULLSCREEN and hide the navigation bar again
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && fullScreenUtils.hasNavigationBar()) {
            Log.i(FullScreenUtils.class.getSimpleName(),
                    "onSystemUiVisibilityChange, hide navigition bar and status bar");
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * The decor view whose flags are reapplied and the owner whose timestamp is updated.
     */
    private View decorView;
    private FullScreenUtils fullScreenUtils;

    HideNavListener(FullScreenUtils fullScreenUtils, View decorView) {
        this.fullScreenUtils = fullScreenUtils;
        this.decorView = decorView;
    }
}
