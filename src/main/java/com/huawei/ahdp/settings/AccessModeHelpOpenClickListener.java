/*
 * Click listener that keeps the HelperActivity it was built with and hands it to the access mode
 * help opener. The clicked preference itself is never used.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击打开接入模式帮助界面
 * 
 */
final class AccessModeHelpOpenClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    AccessModeHelpOpenClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Delegates to the static access-mode help opener, and returning true marks the click handled.
        HelperActivity.openAccessModeHelp(activity);

        return true;
    }
}
