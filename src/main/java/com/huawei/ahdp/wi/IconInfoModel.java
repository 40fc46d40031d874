/*
 * Pairs an app id with its icon string; both fields are read only, through getters.
 */
package com.huawei.ahdp.wi;

/**
 * One icon of getAppIcon: icon is the Base64 image that LibHDP.StringToBitMap decodes.
 */
public class IconInfoModel {
    private String appId;
    private String icon;

    public String getAppId() {
        return appId;
    }

    public String getIcon() {
        return icon;
    }
}
