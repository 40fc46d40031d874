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
        // Address, user name and password must all be non-empty, or no login is attempted.
        if (this.connection.url != null && this.connection.url.length() > 0 && this.connection.username != null && this.connection.username.length() > 0 && this.connection.password != null && this.connection.password.length() > 0) {
            String lowerCase = this.connection.url.toLowerCase(Locale.ENGLISH);
            if (lowerCase.startsWith("https://") || lowerCase.startsWith("http://")) {
                if (!lowerCase.startsWith("https://") && lowerCase.startsWith("http://")) {
                    StringBuilder stringBuilder = new StringBuilder("https://");
                    stringBuilder.append(this.connection.url.substring(7));
                    lowerCase = stringBuilder.toString();
                }
            } else {
                lowerCase = "https://" + this.connection.url;
            }
            String str = this.connection.username;
            String str2 = this.connection.domain;
            String str3;
            // Guest mode 1 sends the password unchanged. Otherwise a conversion failure ends the
            // attempt silently.
            if (this.activity.guestLoginMode == 1) {
                str3 = this.connection.password;
            } else {
                try {
                    str3 = MainActivity.decryptString(this.activity, this.connection.password);
                } catch (Exception unused) {
                    return;
                }
            }
            String macAddress = this.activity.getMacAddress();
            // Without a MAC address no login is sent, and pendingAddress is left as it was.
            if (macAddress != null) {
                this.activity.pendingAddress = lowerCase;
                this.activity.cancelRequested = false;
                WIInterface.login(null, lowerCase, str2, str, str3, null, macAddress, null, "android", AppState.pendingPosition, false);
            }
        }
    }
}
