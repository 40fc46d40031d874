/*
 * Click listener bound to an SSLHelpActivity; each click starts the storage permission request on
 * that activity.
 */
package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * Asks for storage access, then picks a certificate to import. Returning true marks the click handled.
 */
final class PickCertClickListener implements Preference.OnPreferenceClickListener {
    private SSLHelpActivity activity;
    
    PickCertClickListener(SSLHelpActivity act) {
        activity = act;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The clicked preference is ignored; the permission step runs first, as the class comment
        // requires.
        SSLHelpActivity.requestStoragePermission(activity);
        return true;
    }
}
