package com.huawei.ahdp.wi;

import java.util.UUID;

/**
 * The id this client gives the WI server and the session for itself. It lasts as long as the
 * process.
 */
public final class DeviceInformation {
    private static final String appiumId = UUID.randomUUID().toString();

    public static String getAppiumID() {
        return appiumId;
    }
}
