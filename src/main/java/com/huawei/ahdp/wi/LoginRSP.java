/*
 * Carries the result code, token id and user name of a login or password-change reply; only
 * resultCode has a setter here.
 */
package com.huawei.ahdp.wi;

/**
 * Reply of auth/login and auth/changePwd: tokenId is set for result 0 and 410408.
 */
public class LoginRSP {
    private int resultCode;
    private String tokenId;
    private String userName;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUserName() {
        return userName;
    }
}
