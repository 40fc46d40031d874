package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * 点击通过邮件发送日志
 *
 */
final class EmailClickListener implements Preference.OnPreferenceClickListener
{
    private HelperActivity activity;

    EmailClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        // Passes the keyword "email" to startSendLogTask, and the click is reported handled.
        HelperActivity.startSendLogTask(activity, "email");
        return true;
    }
}
