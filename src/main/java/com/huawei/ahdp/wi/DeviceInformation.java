package com.huawei.ahdp.wi;

import java.util.UUID;

/**
 * The id this client gives the WI server for itself: it ties the image code fetched through
 * LibWI.getVerifyCodeThread to the login that sends it. It lasts as long as the process.
 */
public final class DeviceInformation {
    private static final String appiumId = UUID.randomUUID().toString();

    public static String getAppiumID() {
        return appiumId;
    }
}
