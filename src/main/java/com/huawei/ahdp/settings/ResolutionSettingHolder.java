/*
 * Pairs the resolution list preference with its saved index; UserIntSettings fills both after
 * constructing it.
 */
package com.huawei.ahdp.settings;

import android.preference.ListPreference;

/**
 * ResolutionSettingHolder, 分辨率信息。
 * 
 */
final class ResolutionSettingHolder
{
    // 分辨率设置。
    ListPreference listPreference = null;

    // 分辨率下标。
    int savedIndex = 0;

    ResolutionSettingHolder(UserIntSettings settings)
    {
    }
}
