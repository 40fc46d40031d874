package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Asks for storage access, then picks a certificate to import. Returning true marks the click handled.
 */
final class SslHelpClickListener implements Preference.OnPreferenceClickListener {
    private SSLHelpActivity activity;
    
    SslHelpClickListener(SSLHelpActivity act) {
        activity = act;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SSLHelpActivity.requestStoragePermission(activity);
        return true;
    }
}
