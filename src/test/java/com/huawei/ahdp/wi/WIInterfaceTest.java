/*
 * Calls WIInterface's static requests over HTTPS to a WiServer filled from stubs/wi-data.json,
 * then checks both the returned responses and what reached the listeners. The warning listener and
 * the WIInterface listener are static, so setUp installs fresh recorders before each test. The
 * assertions read entry 0 right after a call, which relies on WIInterface reporting to its
 * listener before the call returns.
 */
package com.huawei.ahdp.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wistub.WiServer;

/** Login and lists through WIInterface against the WI stand-in (stubs/wistub). */
@RunWith(RobolectricTestRunner.class)
public class WIInterfaceTest {
    private WiServer server;
    private String url;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> warnings = new ArrayList<>();
    private final List<Object[]> logins = new ArrayList<>();
    private final List<Object[]> vmLists = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new WiServer(new File("stubs/wi-data.json"));
        server.start(0);
        // The URL is built after start, since the port is only known then.
        url = "https://127.0.0.1:" + server.getPort();
        // Warning codes are collected in the order they arrive.
        SSLSocketFactoryEx.setWarningListener(warnings::add);
        WIInterface.setListener(new Recorder());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void untrustedServerWarnsThenLogsInAndListsDesktops() {
        GetServerInfoRsp info = WIInterface.checkVersion(url, context);
        // The self-signed certificate reaches the warning, and the reply still comes.
        assertEquals(0, (int) warnings.get(0));
        assertEquals("1.6.0", info.getVersionName());

        WIInterface.login(context, url, null, "alice", "alice-pass", null, "mac-1", null, "android", -1, false);
        // Login entries are {response, error} pairs, with 0 on success and the response echoing
        // the user name.
        assertEquals(0, logins.get(0)[1]);
        assertEquals("alice", ((LoginRSP) logins.get(0)[0]).getUserName());

        GetVMListRsp list = WIInterface.getVmList(url, context);
        assertEquals(0, list.getResultCode());
        assertEquals(2, list.getVms().size());
        assertEquals("Office desktop", list.getVms().get(0).getName());
        // getVmList both returns the list and reports it to onGetVmlistDone with 0.
        assertEquals(0, vmLists.get(0)[1]);
    }

    @Test
    public void wrongPasswordAndExpiredTokenTakeTheirBranches() {
        WIInterface.login(context, url, null, "alice", "wrong", null, "mac-1", null, "android", -1, false);
        // A wrong password reports -1 to the listener while the response carries result code
        // 410101.
        assertEquals(-1, logins.get(0)[1]);
        assertEquals(410101, ((LoginRSP) logins.get(0)[0]).getResultCode());

        WIInterface.login(context, url, null, "alice", "alice-pass", null, "mac-1", null, "android", -1, false);
        // After expireTokens the server rejects the held token, and getVmList returns 410202
        // instead of a list.
        server.expireTokens();
        assertEquals(410202, WIInterface.getVmList(url, context).getResultCode());
        // The runnables' branch for 410202: log in again, then the lists come back.
        assertTrue(WIInterface.reGetToken(url, "alice", "alice-pass", context, -1));
        GetVMListRsp list = WIInterface.getVmList(url, context);
        assertNotNull(list.getVms());
        assertEquals(2, list.getVms().size());
    }

    @Test
    public void desktopNamedWithTheSslErrorDigitsIsListed() throws Exception {
        // Restarts the server on a copy of the data whose first desktop name contains 6033, the
        // digits of an error code. The test checks that the list still reads as a success with the
        // name unchanged.
        server.stop();
        File data = File.createTempFile("wi-data", ".json");
        // The temp file is removed when the JVM exits, and the server reads it while the test
        // runs.
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/wi-data.json").toPath()),
                StandardCharsets.UTF_8).replace("Office desktop", "Room 6033").getBytes(StandardCharsets.UTF_8));
        server = new WiServer(data);
        server.start(0);
        url = "https://127.0.0.1:" + server.getPort();
        WIInterface.login(context, url, null, "alice", "alice-pass", null, "mac-1", null, "android", -1, false);
        GetVMListRsp list = WIInterface.getVmList(url, context);
        assertEquals(0, list.getResultCode());
        assertEquals("Room 6033", list.getVms().get(0).getName());
    }

    /**
     * Only the login and VM-list callbacks are recorded, and the rest are ignored.
     */
    private class Recorder implements WIInterface.WIInterfaceListener {
        @Override public void onLoginDone(LoginRSP rsp, int herror) { logins.add(new Object[] {rsp, herror}); }
        @Override public void onGetVmlistDone(GetVMListRsp rsp, int herror) { vmLists.add(new Object[] {rsp, herror}); }
        @Override public void onChangeUserPwd(int respCode) { }
        @Override public void onFavorityAppDone(AppModel app, boolean ok, boolean set, int index, View view) { }
        @Override public void onGetAppIconDone(GetAppIconRsp rsp, int requestCode) { }
        @Override public void onGetApplistDone(GetVMListRsp rsp, int herror) { }
        @Override public void onGetSessionInfoDone(SessionInfoRsp rsp, int requestSucess) { }
        @Override public void onGetVerifyCodeDone(Bitmap codeBitmap) { }
        @Override public void onGetVerifyVCodeDone(VerifyCodeRsp resp) { }
        @Override public void onGetWIVersionDone(GetServerInfoRsp version, int status, String json) { }
    }
}
