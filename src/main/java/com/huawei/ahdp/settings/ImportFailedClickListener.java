/*
 * Dialog button handler that only shows the import-failed toast; the dialog and the button index
 * are ignored.
 */
package com.huawei.ahdp.settings;

import android.content.DialogInterface;

import com.chinatelecom.ctworkspace.R;

final class ImportFailedClickListener implements DialogInterface.OnClickListener {
    private SSLHelpActivity activity;
    
    ImportFailedClickListener(SSLHelpActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showToast(R.string.SslCertImportFailedMsg);
    }

}
