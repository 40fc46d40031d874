/*
 * Click listener bound to a UserIntSettings screen; each click calls clearWebCache on that screen.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Clears the web cache on click. Returning true marks the click handled.
 */
final class ClearWebCacheClickListener implements Preference.OnPreferenceClickListener {
    private UserIntSettings settings;
    
    ClearWebCacheClickListener(UserIntSettings intSettings) {
        settings = intSettings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The clicked preference is ignored, so one instance can serve any preference.
        settings.clearWebCache();
        return true;
    }
}
