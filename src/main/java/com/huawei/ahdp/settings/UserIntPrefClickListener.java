package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Calls loadAbout on click. Returning true marks the click handled.
 */
final class UserIntPrefClickListener implements Preference.OnPreferenceClickListener {
    private UserIntSettings settings;

    UserIntPrefClickListener(UserIntSettings intSettings) {
        settings = intSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        settings.loadAbout();
        return true;
    }
}
