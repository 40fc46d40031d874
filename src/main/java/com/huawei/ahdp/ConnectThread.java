/*
 * Background thread that rewrites a server entry's address to https, records it on the activity
 * and starts the server version check. The later loaders read the address from pendingAddress.
 */
package com.huawei.ahdp;

import com.huawei.ahdp.wi.WIInterface;

import java.util.Locale;

final class ConnectThread extends Thread {
    private MainActivity activity;
    private ServerEntry connection;

    ConnectThread(MainActivity mainActivity, ServerEntry serverEntry) {
        this.activity = mainActivity;
        this.connection = serverEntry;
    }

    @Override
    public final void run() {
        // Normalize the address to https (a scheme in any case); a bare scheme is rejected
        String lowerCase = this.connection.url.toLowerCase(Locale.ENGLISH);
        if (lowerCase.startsWith("https://") || lowerCase.startsWith("http://")) {
            if (!lowerCase.startsWith("https://") && lowerCase.startsWith("http://")) {
                this.connection.url = "https://" + this.connection.url.substring(7);
            } else {
                this.connection.url = "https://" + this.connection.url.substring(8);
            }
            if (this.connection.url.equalsIgnoreCase("https://")) {
                MainActivity.notifyProgressDone();
                this.activity.errorNotifier.showErrorCode(6031);
                return;
            }
        } else {
            this.connection.url = "https://" + this.connection.url;
        }
        // The error notifier fetches error texts from the normalized address.
        this.activity.errorNotifier.setWiServerUrl(this.connection.url);
        this.activity.pendingAddress = this.connection.url;
        // Clears any earlier cancel before the check starts.
        this.activity.cancelRequested = false;
        WIInterface.checkVersion(this.connection.url, MainActivity.appContext);
    }
}
