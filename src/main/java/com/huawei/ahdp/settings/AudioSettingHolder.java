/*
 * Holds the audio check box and its saved 0/1 value; UserIntSettings fills both fields after
 * constructing it.
 */
package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;

/**
 * AudioSettingHolder, 音频设置项。
 *
 */
final class AudioSettingHolder
{
    // 音频开关选择框
    CheckBoxPreference checkBox = null;

    // 音频开关值
    int savedValue = 0;

    AudioSettingHolder(UserIntSettings settings)
    {
    }
}
