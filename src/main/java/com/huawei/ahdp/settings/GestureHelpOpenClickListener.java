/*
 * Click listener that keeps the HelperActivity it was built with and hands it to the gesture help
 * opener. The clicked preference itself is never used.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击打开手势帮助界面
 * 
 */
final class GestureHelpOpenClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    GestureHelpOpenClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Delegates to the static gesture help opener, and returning true marks the click handled.
        HelperActivity.openGestureHelp(activity);

        return true;
    }
}
