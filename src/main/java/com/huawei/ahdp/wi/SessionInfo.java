/*
 * Describes one session by its type, farm id and session id; all three fields have only getters
 * here.
 */
package com.huawei.ahdp.wi;

/**
 * One open session of the user; sessionType 2 is an application session.
 */
public class SessionInfo {
    private int sessionType;
    private String farmId;
    private String sessionInfoId;

    public int getSessionType() {
        return sessionType;
    }

    public String getFarmId() {
        return farmId;
    }

    public String getSessionInfoId() {
        return sessionInfoId;
    }
}
