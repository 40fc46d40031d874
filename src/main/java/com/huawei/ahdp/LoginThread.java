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
        if (this.connection.address != null && this.connection.address.length() > 0 && this.connection.userName != null && this.connection.userName.length() > 0 && this.connection.password != null && this.connection.password.length() > 0) {
            String lowerCase = this.connection.address.toLowerCase(Locale.ENGLISH);
            if (this.connection.address.startsWith("https://") || this.connection.address.startsWith("http://")) {
                if (!this.connection.address.startsWith("https://") && this.connection.address.startsWith("http://")) {
                    StringBuilder stringBuilder = new StringBuilder("https://");
                    stringBuilder.append(this.connection.address.substring(7));
                    lowerCase = stringBuilder.toString();
                }
            } else {
                lowerCase = "https://" + this.connection.address;
            }
            String str = this.connection.userName;
            String str2 = this.connection.domain;
            String str3;
            // Guest mode 1 sends the password unchanged. Otherwise a conversion failure ends the
            // attempt silently.
            if (this.activity.guestLoginMode == 1) {
                str3 = this.connection.password;
            } else {
                try {
                    str3 = this.activity.getUnicodePassword(this.connection.password);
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
