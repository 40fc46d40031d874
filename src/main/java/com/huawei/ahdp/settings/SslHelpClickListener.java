package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Opens the SSL help file. Returning true marks the click handled.
 */
final class SslHelpClickListener implements Preference.OnPreferenceClickListener {
    private SSLHelpActivity activity;
    
    SslHelpClickListener(SSLHelpActivity act) {
        activity = act;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        activity.loadHelpFile();
        return true;
    }
}
