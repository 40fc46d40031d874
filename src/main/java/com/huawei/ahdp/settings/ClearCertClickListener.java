/*
 * Preference click handler that removes the saved certificate path and encrypted password from the
 * private keychain preferences, then shows a confirmation toast.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.chinatelecom.ctworkspace.R;

final class ClearCertClickListener implements Preference.OnPreferenceClickListener {
    private SSLHelpActivity activity;
    
    ClearCertClickListener(SSLHelpActivity act) {
        activity = act;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("keychain", Context.MODE_PRIVATE).edit();
        editor.remove("filepath");
        editor.remove("filepass");
        // commit writes synchronously, so the keys are gone before the toast appears. Returning
        // true marks the click as handled.
        editor.commit();
        activity.showToast(R.string.SslCertClearMsg);
        return true;
    }

}
