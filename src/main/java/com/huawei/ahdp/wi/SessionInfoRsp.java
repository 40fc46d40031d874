/*
 * Carries a result code and the user's session list; the list has only a getter and stays null
 * unless filled.
 */
package com.huawei.ahdp.wi;

import java.util.List;

/**
 * Reply of getSessionByUserName.
 */
public class SessionInfoRsp {
    private int resultCode;
    private List<SessionInfo> sessionInfoList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<SessionInfo> getSessionInfoList() {
        return sessionInfoList;
    }
}
