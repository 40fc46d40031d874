/*
 * Holds the loginVm reply and turns it into the key=value query tail of the client launch link,
 * with a farm id that the caller passes in. Each text value goes through encode, which writes it
 * as UTF-8 percent-encoding but keeps ':' and '|' as they are. A null value becomes empty, so the
 * key is still written.
 */
package com.huawei.ahdp.wi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reply of loginVm: where the session host is reached (address, or the gateways in gwIps as
 * ip:port joined with '|' when useGw is 1) and the ticket that admits this login there.
 */
public class VmLogonRsp {
    private int resultCode;
    private String address;
    private String loginTicket;
    private int useGw;
    private String gwIps;
    private int clientAuth;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The key=value tail of a "hwcloud://localhost/" link. Values are URL-encoded, but ':' and
     * '|' stay as they are, because WIActivity.verifyCert splits gwIps before the link is decoded.
     */
    public String toCmd(String farmId) {
        // The keys always come in this order. useGw and clientAuth are written as plain decimal
        // numbers without encoding.
        return "address=" + encode(address) + "&loginTicket=" + encode(loginTicket)
            + "&farmId=" + encode(farmId) + "&useGw=" + useGw + "&gwIps=" + encode(gwIps)
            + "&clientAuth=" + clientAuth;
    }

    private static String encode(String value) {
        try {
            // Example: "a b:1|c" first encodes to "a+b%3A1%7Cc" and then comes back as "a+b:1|c".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8").replace("%3A", ":").replace("%7C", "|");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
