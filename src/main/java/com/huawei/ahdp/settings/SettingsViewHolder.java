package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

/**
 * Plain holder for preference views; fields start null and tag starts at 0.
 */
final class SettingsViewHolder {
    CheckBoxPreference checkBoxPref = null;
    PreferenceScreen screenPref = null;
    PreferenceScreen subScreenPref = null;
    int tag = 0;
    
    SettingsViewHolder(SSLHelpActivity act) {
    }
}
