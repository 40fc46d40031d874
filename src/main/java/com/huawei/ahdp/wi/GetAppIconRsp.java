/*
 * Carries the icon list of an icon request; iconInfos has only a getter here, so it stays null
 * unless filled from outside.
 */
package com.huawei.ahdp.wi;

import java.util.List;

/**
 * Reply of getAppIcon.
 */
public class GetAppIconRsp {
    private List<IconInfoModel> iconInfos;

    public List<IconInfoModel> getIconInfos() {
        return iconInfos;
    }
}
