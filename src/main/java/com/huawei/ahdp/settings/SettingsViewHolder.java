package com.huawei.ahdp.settings;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

/**
 * Plain holder for preference views; fields start null and sslEnable starts at 0.
 */
final class SettingsViewHolder {
    CheckBoxPreference checkBoxPref = null;
    PreferenceScreen certImportPref = null;
    PreferenceScreen certClearPref = null;
    int sslEnable = 0;
    
    SettingsViewHolder(SSLHelpActivity act) {
    }
}
