/*
 * Holds the result code of a favourite-app request, with a plain getter and setter.
 */
package com.huawei.ahdp.wi;

/**
 * Reply of dealFavoriteApp.
 */
public class FavorityRsp {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
