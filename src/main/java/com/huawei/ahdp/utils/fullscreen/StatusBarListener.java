/*
 * Keeps the bars hidden for FullScreenUtils.hideSystemBars. Each system UI visibility change
 * stamps the owner's lastUiChangeTime, and a change lacking SYSTEM_UI_FLAG_FULLSCREEN gets the
 * same flag set that hideSystemBars chose, picked again through hasNavigationBar.
 */
package com.huawei.ahdp.utils.fullscreen;

import android.util.Log;
import android.view.View;

/**
 * Listener to SystemUiVisibilityChange
 */
final class StatusBarListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Recorded for every change, whether or not the bars are hidden again below.
        fullScreenUtils.lastUiChangeTime = System.currentTimeMillis();
        // Detect when we go out of SYSTEM_UI_FLAG_FULLSCREEN and hide the bars again
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // hasNavigationBar is asked again on each change rather than cached, so the flags
            // follow what it reports now. With a bar, layout also extends under the navigation
            // area; without one, only the status bar flags are used.
            if (fullScreenUtils.hasNavigationBar()) {
                Log.i(FullScreenUtils.class.getSimpleName(),
                        "onSystemUiVisibilityChange, hide navigition bar and status bar");
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                Log.i(FullScreenUtils.class.getSimpleName(), "onSystemUiVisibilityChange, hide status bar");
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

    }

    private View decorView;
    private FullScreenUtils fullScreenUtils;

    StatusBarListener(FullScreenUtils fullScreenUtils, View decorView) {
        this.fullScreenUtils = fullScreenUtils;
        this.decorView = decorView;
    }

}
