/*
 * Click listener bound to a UserIntSettings screen; it keeps that screen and hands it to the
 * static help opener on each click.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Opens the help screen on click. Returning true marks the click handled.
 */
final class HelpOpenClickListener implements Preference.OnPreferenceClickListener {
    private UserIntSettings settings;

    HelpOpenClickListener(UserIntSettings intSettings) {
        settings = intSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The clicked preference is ignored, so one instance can serve any preference.
        UserIntSettings.showHelperActivity(settings);
        return true;
    }
}
