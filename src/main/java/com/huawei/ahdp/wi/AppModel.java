/*
 * Plain data holder: the server's fields have only getters, while the name, favourite flag,
 * category name, pinyin, icon and window id can be set after parsing.
 */
package com.huawei.ahdp.wi;

import android.graphics.Bitmap;

/**
 * One published application from the app list (getVmList with queryType 1). The JSON keys are the
 * field names; hanYuPinYin, icon and appWindowsId are filled in on the client.
 */
public class AppModel {
    private String appId;
    private String name;
    private String appGroupId;
    private int appType;
    private String farmId;
    private String resourcePoolId;
    /**
     * 0 means the app is not a favourite. AllAppListAdapter shows the hollow star for 0 and the
     * filled star for any other value.
     */
    private int favoriteFlag;
    private String appCgyName;
    private String hanYuPinYin;
    /**
     * Null until an icon is set; while it is null, AllAppListAdapter shows its float_cam
     * placeholder.
     */
    private Bitmap icon;
    private int appWindowsId;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppGroupId() {
        return appGroupId;
    }

    public int getAppType() {
        return appType;
    }

    public String getFarmId() {
        return farmId;
    }

    public String getResourcePoolId() {
        return resourcePoolId;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getAppCgyName() {
        return appCgyName;
    }

    public void setAppCgyName(String appCgyName) {
        this.appCgyName = appCgyName;
    }

    public String getHanYuPinYin() {
        return hanYuPinYin;
    }

    public void setHanYuPinYin(String hanYuPinYin) {
        this.hanYuPinYin = hanYuPinYin;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getAppWindowsId() {
        return appWindowsId;
    }

    public void setAppWindowsId(int appWindowsId) {
        this.appWindowsId = appWindowsId;
    }
}
