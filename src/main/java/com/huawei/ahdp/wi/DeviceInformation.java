/*
 * Static helpers for the two client ids; the device id is made once when the class loads and is
 * returned unchanged after that.
 */
package com.huawei.ahdp.wi;

import android.content.Context;

import com.huawei.ahdp.permission.DeviceUtils;

import java.util.UUID;

/**
 * The ids this client gives the WI server and the session for itself: a device id that lasts as
 * long as the process, and the client's MAC.
 */
public final class DeviceInformation {
    private static final String appiumId = UUID.randomUUID().toString();

    public static String getAppiumID() {
        return appiumId;
    }

    /**
     * The WLAN's MAC, else the one MainActivity cached under "ID_MAC" (read when a context is
     * given); null or empty when neither is known.
     */
    static String getClientMac(Context context) {
        String mac = DeviceUtils.getWlanMacAddress();
        // An empty WLAN MAC counts as unknown as well; with no context, the WLAN value is returned
        // as it is.
        if ((mac == null || mac.length() == 0) && context != null) {
            mac = context.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).getString("ID_MAC", null);
        }
        return mac;
    }
}
