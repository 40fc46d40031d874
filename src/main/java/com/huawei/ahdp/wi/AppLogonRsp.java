/*
 * Extends the logon reply with one read-only field, loginInfoTicket, alongside the fields
 * inherited from VmLogonRsp.
 */
package com.huawei.ahdp.wi;

/**
 * Reply of getApploginInfo: the session host as in loginVm, and loginInfoTicket, which names the
 * application to start there.
 */
public class AppLogonRsp extends VmLogonRsp {
    private String loginInfoTicket;

    public String getLoginInfoTicket() {
        return loginInfoTicket;
    }
}
