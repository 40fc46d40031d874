/*
 * Adapts the login screen's calls to the static WIInterface requests and drops every argument
 * WIInterface does not take. Each public method forwards on the calling thread and always returns
 * 0, so the return value never reports failure. Outcomes reach whichever WIInterface listener is
 * registered at the time. getMessageInfo and login read AppState.pendingPosition when they are
 * called. login and getVerifyCodeThread both take their id from clientMac, so a typed code is
 * checked under the same id its image used.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.AppState;

/**
 * The login screen's way into the WI server. Each call runs the request on the calling thread
 * and answers 0; the result reaches the screen through the WIInterface listener.
 */
public final class LibWI {
    /**
     * Created eagerly when the class loads; the class keeps no state, so one shared instance
     * serves every caller.
     */
    private static final LibWI instance = new LibWI();

    public static LibWI getInstance() {
        return instance;
    }

    /**
     * Logs in without a dynamic code, which makes the server send one to the user; the reply
     * arrives as onLoginDone.
     */
    public int getMessageInfo(String url, String mac, String version, int orientation, String domain,
            String password, String unused1, String unused2, int anonymous, boolean unused3, String user,
            String unused4) {
        // Only url, domain, user, password and mac reach the server here; the dynamic and verify
        // codes go as null and the last flag as false.
        WIInterface.login(null, url, domain, user, password, null, mac, null, "android",
            AppState.pendingPosition, false);
        return 0;
    }

    /**
     * The server replaces a user's dynamic code each time it sends one, so nothing is kept here
     * that needs clearing.
     */
    public int clearDynamicCode(String mac, String url, String user) {
        return 0;
    }

    /**
     * A verify code typed from the image goes out as "vcode" with the client's MAC as "sessionId",
     * the id the image was fetched with, by MainActivity or by getVerifyCodeThread.
     */
    public int login(String url, int orientation, String domain, String unused1, String unused2,
            int rememberPattern, boolean unused3, String password, String unused4, boolean unused5,
            String user, String unused6, String dynamicCode, String verifyCode) {
        // The final flag is true only for a typed verify code: null or "" gives false, so a plain
        // dynamic-code login sends no vcode check.
        WIInterface.login(null, url, domain, user, password, dynamicCode, clientMac(),
            verifyCode, "android", AppState.pendingPosition, verifyCode != null && verifyCode.length() != 0);
        return 0;
    }

    /**
     * The image arrives as onGetVerifyVCodeDone.
     */
    public int getVerifyCodeThread(String url) {
        WIInterface.verifyVcodeServlet(url, null, "1", clientMac());
        return 0;
    }

    public int getAppList(String url, String deviceId, int orientation, int ignoreCert, int unused1,
            int unused2, boolean unused3) {
        // deviceId, orientation and the certificate flag are not passed on, and no context is
        // given.
        WIInterface.getAppList(url, null);
        return 0;
    }

    public int getVMList(String url, String deviceId, int orientation, int ignoreCert, boolean unused) {
        WIInterface.getVmList(url, null);
        return 0;
    }

    /**
     * The MAC as MainActivity finds it for the first image: the WLAN's, else the one cached under
     * "ID_MAC" (ServerListAdapter keeps the main screen's context); the device id if neither.
     */
    private static String clientMac() {
        String mac = DeviceInformation.getClientMac(ServerListAdapter.mContext);
        // When getClientMac yields null or "", as with no WLAN MAC and nothing cached, the device
        // id from getAppiumID is used instead.
        return mac == null || mac.length() == 0 ? DeviceInformation.getAppiumID() : mac;
    }
}
