/*
 * Plain data holder with getters only. Because there are no setters, the fields can be filled only
 * reflectively, for example by JSONHelper.parseObject, which matches each JSON key to the field of
 * the same name and skips absent or null keys.
 */
package com.huawei.ahdp.utils;

/**
 * Reply of monitor/getServerInfos: what the WI server offers and how the client logs in.
 */
public class GetServerInfoRsp {
    /** The login type; 6 asks for a dynamic (SMS) code. */
    private int logintype;
    private int smsOTPAuth;
    /** "1" when guest login is offered. */
    private String anonymousFlag;
    private String noticeEN;
    private String noticeZH;
    /** True when the login form carries an image code. */
    private boolean hasvcode;
    /** "cs" for the native screens, "bs" for the browser mode. */
    private String clientAcType;
    private String versionName;
    /** The number of domains; -1 when the server does not send it. */
    private int domainNum = -1;
    /** 1 when the server offers the client package. */
    private int downloadFlag;
    private String androidClientVersion;
    /** The path of the client package under the server address, ending in '/'. */
    private String clientDownloadPath;
    private String cloudMode;

    public int getLogintype() {
        return logintype;
    }

    public int getSmsOTPAuth() {
        return smsOTPAuth;
    }

    public String getAnonymousFlag() {
        return anonymousFlag;
    }

    public String getNoticeEN() {
        return noticeEN;
    }

    public String getNoticeZH() {
        return noticeZH;
    }

    /**
     * The getter is named after the field hasvcode and returns false when the reply does not set
     * it.
     */
    public boolean isHasvcode() {
        return hasvcode;
    }

    public String getClientAcType() {
        return clientAcType;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getDomainNum() {
        return domainNum;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public String getAndroidClientVersion() {
        return androidClientVersion;
    }

    public String getClientDownloadPath() {
        return clientDownloadPath;
    }

    public String getCloudMode() {
        return cloudMode;
    }
}
