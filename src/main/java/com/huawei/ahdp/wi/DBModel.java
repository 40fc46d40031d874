/*
 * Mutable bean whose snake_case fields mirror the table's columns, so a row can be read into it
 * and written back field by field.
 */
package com.huawei.ahdp.wi;

/**
 * One row of tbl_serverlist without its _id, as ServerListAdapter copies it when the guest
 * account is added.
 */
public class DBModel {
    private String server_name;
    /**
     * Holds encrypted text, like user_name and user_password, except that an empty value stays
     * empty, as EditServerListActivity.encrypted returns it.
     */
    private String server_url;
    private String user_name;
    private String user_password;
    /**
     * 1 when the password is kept and 0 otherwise; ChangeUserPwdActivity rewrites the row only
     * when this is 1.
     */
    private int user_remember_password;
    /**
     * 1 when the account has a pattern lock, with user_pattern holding the value
     * LockPatternActivity returned.
     */
    private int user_remember_pattern;
    private String user_pattern;
    private String domain;
    /**
     * 1 or 0, taken from the form's ignore-certificate box.
     */
    private int ignorecert;

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public int getUser_remember_password() {
        return user_remember_password;
    }

    public void setUser_remember_password(int user_remember_password) {
        this.user_remember_password = user_remember_password;
    }

    public int getUser_remember_pattern() {
        return user_remember_pattern;
    }

    public void setUser_remember_pattern(int user_remember_pattern) {
        this.user_remember_pattern = user_remember_pattern;
    }

    public String getUser_pattern() {
        return user_pattern;
    }

    public void setUser_pattern(String user_pattern) {
        this.user_pattern = user_pattern;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getIgnorecert() {
        return ignorecert;
    }

    public void setIgnorecert(int ignorecert) {
        this.ignorecert = ignorecert;
    }
}
