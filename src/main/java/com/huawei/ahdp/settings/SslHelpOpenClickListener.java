/*
 * Click listener that keeps the HelperActivity it was built with and hands it to the SSL help
 * opener. The clicked preference itself is never used.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击打开SSL帮助界面
 *
 */
final class SslHelpOpenClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    SslHelpOpenClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Delegates to the static opener, and returning true marks the click handled.
        HelperActivity.openSslHelp(activity);
        return true;
    }
}
