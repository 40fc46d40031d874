/*
 * Dialog button listener that builds the client APK URL from the pending address and starts the
 * download.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

import com.huawei.ahdp.service.LibHDP;

final class DownloadApkClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    DownloadApkClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Without server info there is no download path. Nothing is downloaded, but the dialog
        // still closes.
        if (this.activity.currentServerInfo != null) {
            String str = this.activity.pendingAddress;
            if (str.startsWith("http://")) {
                str = "https://" + str.substring(7);
            } else if (!str.startsWith("https://")) {
                str = "https://" + str;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str);
            stringBuilder.append(this.activity.currentServerInfo.getClientDownloadPath());
            stringBuilder.append(LibHDP.downloadAPKName);
            LibHDP.downloadAPK(stringBuilder.toString(), MainActivity.appContext);
            MainActivity.showDownloadDialog();
        }
        dialogInterface.dismiss();
    }
}
