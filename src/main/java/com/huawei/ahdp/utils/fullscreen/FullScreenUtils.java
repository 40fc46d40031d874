/*
 * Controls an activity's full-screen state and reports its display sizes. hideNavigationBar and
 * hideSystemBars set window and system UI flags on the decor view, then install HideNavListener or
 * StatusBarListener, which reapply those flags when the system shows the bars again and stamp
 * lastUiChangeTime. A view holds one visibility listener, so the later of the two hide calls
 * decides which listener stays active. The size methods read either the real display metrics,
 * which include system decoration, or the ordinary metrics, which report only the area given to
 * the app.
 */
package com.huawei.ahdp.utils.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class FullScreenUtils {

    /**
     * Milliseconds from System.currentTimeMillis of the latest system UI visibility change,
     * written by both listeners in this package; 0 means none since construction or since the last
     * resetUiChangeTime.
     */
    long lastUiChangeTime = 0;

    private Activity activity;

    public FullScreenUtils(Activity activity){
        this.activity = activity;
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean, staying false when that
     * resource id is missing. The qemu.hw.mainkeys system property can then override it: "1" gives
     * false and "0" gives true, while any other value or a reflection failure keeps the resource
     * result.
     */
    public final boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = res.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is looked up and called through
            // reflection.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) getMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public final void resetUiChangeTime() {
        lastUiChangeTime = 0;
    }

    public final long getLastUiChangeTime() {
        return lastUiChangeTime;
    }

    /**
     * Calls Display.getRealMetrics through reflection on every API level; if the call fails the
     * method returns 0.
     */
    public final int getRealHeight() {

        int displayHeight = 0;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            displayHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayHeight;

    }

    public final int getRealWidth() {

        int displayWidth = 0;

        // From API 17 getRealMetrics is called directly; older levels try reflection, and when
        // that fails widthPixels of the fresh DisplayMetrics stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            displayWidth = dm.widthPixels;
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            @SuppressWarnings("rawtypes")
            Class c;
            try {
                c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            displayWidth = dm.widthPixels;
        }

        return displayWidth;

    }

    /**
     * Uses getMetrics rather than getRealMetrics, so the height is that of the area available to
     * the app, not the whole panel.
     */
    public final int getWindowHeight(){
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The display's rotation, Surface.ROTATION_0 to ROTATION_270.
     */
    public final int getRotation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Judged by the window's shape rather than the configuration, which the activity's
     * getResources() resets.
     */
    public final boolean isLandscape() {
        // A square window, such as 1080 by 1080, counts as not landscape.
        return getWindowWidth() > getWindowHeight();
    }

    public final int getWindowWidth(){
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * FLAG_FULLSCREEN is set on the window in every case, but the navigation bar flags are applied
     * only when hasNavigationBar reports a bar; the listener is installed either way.
     */
    public final void hideNavigationBar() {

        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        if (hasNavigationBar()) {
            Log.i(FullScreenUtils.class.getSimpleName(), "hideNavigationBar: with navigation bar");
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        decorView.setOnSystemUiVisibilityChangeListener(new HideNavListener(this, decorView));

    }

    /**
     * Chooses flags by hasNavigationBar. With a bar, both bars are hidden and layout extends under
     * them; without one, only the status bar is hidden. StatusBarListener repeats the same choice
     * on each visibility change.
     */
    public final void hideSystemBars() {

        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        if (hasNavigationBar()) {
            Log.i(FullScreenUtils.class.getSimpleName(), "hideNavigationBar: with navigation bar");
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            Log.i(FullScreenUtils.class.getSimpleName(), "hideNavigationBar: without navigation bar");
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        decorView.setOnSystemUiVisibilityChangeListener(
                new StatusBarListener(this, decorView));

    }

}
