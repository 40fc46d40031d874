/*
 * Click listener bound to a UserIntSettings screen; it keeps that screen and hands it to the
 * static about opener on each click.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Opens the about screen on click. Returning true marks the click handled.
 */
final class AboutOpenClickListener implements Preference.OnPreferenceClickListener {
    private UserIntSettings settings;
    
    AboutOpenClickListener(UserIntSettings intSettings) {
        settings = intSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The clicked preference is ignored, so one instance can serve any preference.
        UserIntSettings.showAboutActivity(settings);
        return true;
    }
}
