package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击打开关于界面
 * 
 */
final class HelperAboutClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    HelperAboutClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Delegates to the static about opener, and returning true marks the click handled.
        HelperActivity.showAboutScreen(activity);

        return true;
    }
}
