package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击打开反馈界面
 * 
 */
final class HelperFeedbackClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    HelperFeedbackClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Delegates to the static feedback opener, and returning true marks the click handled.
        HelperActivity.showFeedbackScreen(activity);

        return true;
    }
}
