/*
 * On click, requests write access to external storage through DeviceUtils, passing a
 * LogPermissionListener built from the activity and the byte 0. Returns true so the click counts
 * as handled.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

import com.huawei.ahdp.permission.DeviceUtils;

/**
 * 点击时申请外部存储写权限
 *
 */
final class LogPermissionClickListener implements Preference.OnPreferenceClickListener
{
    // 帮助activity
    private HelperActivity activity = null;

    LogPermissionClickListener(HelperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        DeviceUtils.requestPermission(activity.context, "android.permission.WRITE_EXTERNAL_STORAGE", null,
            new LogPermissionListener(activity, (byte) 0));

        return true;
    }
}
