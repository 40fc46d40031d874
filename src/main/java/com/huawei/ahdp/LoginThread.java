/*
 * Background thread that logs in with a saved server entry. It normalizes the address to https and
 * decrypts the stored password unless guest login mode is 1. It records the address as
 * pendingAddress and sends the login request with the device MAC address.
 */
package com.huawei.ahdp;

import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.wi.WIInterface;

import java.util.Locale;

final class LoginThread extends Thread {
    private MainActivity activity = null;
    private ServerEntry connection;

    LoginThread(MainActivity mainActivity, ServerEntry serverEntry) {
        this.activity = mainActivity;
        this.connection = serverEntry;
    }

    @Override
    public final void run() {
        // An empty or null address, user name or password makes the thread return without a
        // request.
        if (this.connection.url != null && this.connection.url.length() > 0 && this.connection.username != null && this.connection.username.length() > 0 && this.connection.password != null && this.connection.password.length() > 0) {
            String address = this.connection.url.toLowerCase(Locale.ENGLISH);
            if (address.startsWith("https://") || address.startsWith("http://")) {
                if (!address.startsWith("https://") && address.startsWith("http://")) {
                    address = "https://" + this.connection.url.substring(7);
                }
            } else {
                address = "https://" + this.connection.url;
            }
            String userName = this.connection.username;
            String domain = this.connection.domain;
            String password;
            if (this.activity.guestLoginMode == 1) {
                password = this.connection.password;
            } else {
                try {
                    password = MainActivity.decryptString(this.activity, this.connection.password);
                } catch (Exception unused) {
                    // Decryption failure ends the thread silently; no error is shown.
                    return;
                }
            }
            String macAddress = this.activity.getMacAddress();
            // A null MAC address also skips the login, with pendingAddress and cancelRequested
            // left unchanged.
            if (macAddress != null) {
                this.activity.pendingAddress = address;
                this.activity.cancelRequested = false;
                WIInterface.login(null, address, domain, userName, password, null, macAddress, null, "android", AppState.pendingPosition, false);
            }
        }
    }
}
