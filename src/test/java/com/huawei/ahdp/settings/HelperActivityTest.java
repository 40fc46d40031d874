/*
 * Robolectric tests that drive the help screen reached from the main screen's settings, then tap
 * its rows and check the activities, dialogs, toasts and stored preferences that follow. openHelp
 * sets the shared helper field before each test, and the helpers open, addSendTarget and awaitMail
 * all act on it. The SSL test makes a PKCS12 key pair with the running JDK's keytool and passes it
 * through the file picker and the password dialog. It then uses loopback TLS sockets to check that
 * both socket factories present the stored certificate and that the gateway check rejects it. The
 * log test writes a log file, waits on later work by idling the main looper, and checks the zip
 * and the mail intent.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.MainActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.FileDialog;
import com.huawei.ahdp.utils.GestureHelp;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.SSLSocketFactoryVag;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

    /**
     * The help screen under test, rebuilt for every test, so state from one test's taps does not
     * carry into the next through this field.
     */
    private HelperActivity helper;

    /** Opens the help screen from the main screen's settings, as the Help entry does. */
    @Before
    public void openHelp() {
        // openSettings builds the main screen, presses its settings button and returns a
        // controller whose activity has already been through setup.
        UserIntSettings settings = UserIntSettingsTest.openSettings().get();
        UserIntSettingsTest.tap(settings, "Help");
        // Robolectric does not launch the started activity, so the help screen is built from the
        // recorded intent and keeps whatever extras the settings put in it.
        helper = Robolectric.buildActivity(HelperActivity.class,
            shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps the keyed row on the help screen, asserts that the next started intent names the
     * expected class, and builds that class through setup from the same intent.
     */
    private <T extends Activity> T open(String key, Class<T> type) {
        UserIntSettingsTest.tap(helper, key);
        Intent started = shadowOf(helper).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Installs an app that takes the system's send intent. */
    private void addSendTarget(String packageName) {
        // The shadow package manager answers a matching send query with this entry, and the second
        // test adds a second entry alongside the first.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Send";
        shadowOf(helper.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), app);
    }

    /** Runs the main looper until the background task has started its mail intent. */
    private Intent awaitMail() throws InterruptedException {
        // Tries 200 rounds of 20 ms, about 4 seconds, and each round runs the pending main-looper
        // tasks so that work posted from a background thread can start the intent.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent mail = shadowOf(helper).getNextStartedActivity();
            if (mail != null) {
                return mail;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no mail intent");
    }

    /** The certificate that the factory's socket presents to a server that asks for one it trusts. */
    private static Certificate presented(KeyStore trusted, SSLSocketFactory factory) throws Exception {
        // The server's keys and its trust both come from the same store, so it presents the test
        // certificate and accepts only a client that presents that certificate too.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("X509");
        keys.init(trusted, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, and try-with-resources closes the server even
        // when the handshake fails.
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0)) {
            // With client auth required, the handshake fails unless the factory's socket offers a
            // trusted certificate, so the peer certificate read below is the one the client sent.
            server.setNeedClientAuth(true);
            // The accept runs on its own thread because the client handshake below blocks until
            // the server side answers.
            FutureTask<Certificate> peer = new FutureTask<>(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    return socket.getSession().getPeerCertificates()[0];
                }
            });
            new Thread(peer).start();
            // The factory layers TLS over an already connected plain socket, and the final true
            // closes that plain socket together with the TLS one.
            try (SSLSocket client = (SSLSocket) factory.createSocket(
                    new Socket("127.0.0.1", server.getLocalPort()), "127.0.0.1", server.getLocalPort(), true)) {
                client.startHandshake();
                // Waits at most 10 seconds for the server thread, so a hung handshake ends the
                // test with a timeout instead of hanging it.
                return peer.get(10, TimeUnit.SECONDS);
            }
        }
    }

    /** HttpMethod.verifyCer's answer for a gateway on the loopback that shows the store's certificate. */
    private static boolean gatewayPasses(KeyStore store) throws Exception {
        // The server has the store's key but no trust managers, so it presents the test
        // certificate and asks nothing of the client.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("X509");
        keys.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0)) {
            // The server thread only completes the handshake, and it ignores the IOException it
            // gets when the check drops the connection.
            new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.getSession();
                } catch (IOException e) {
                    // the check ends the connection
                }
            }).start();
            // The URL uses the numeric loopback address, which the certificate's subject does not
            // name, and the false expected of this call rests on that.
            return HttpMethod.verifyCer("https://127.0.0.1:" + server.getLocalPort());
        }
    }

    /** SSL help imports a .p12 picked in the file dialog and clears it; access mode, gestures, key upgrade. */
    @Test
    public void sslImportAndClearAccessModeAndGestureHelp() throws Exception {
        SSLHelpActivity ssl = open("SSL", SSLHelpActivity.class);
        // The store goes under the shadow external storage so that the file dialog can list it.
        File dir = new File(Environment.getExternalStorageDirectory(), "certs");
        dir.mkdirs();
        File p12 = new File(dir, "client.p12");
        // A store left by an earlier run is deleted first, because keytool refuses to generate a
        // key pair under an alias that already exists.
        p12.delete();
        // Uses keytool from the running JDK to make an RSA key pair with a self-signed certificate
        // under the alias client, and asserts exit code 0 so that a missing tool fails here.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname",
            "CN=alice", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret")
            .inheritIO().start().waitFor());
        // The same store is loaded in the test so that its certificate can be compared later with
        // what the sockets present.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(p12), "secret".toCharArray());
        // Read permission is granted before the import row is tapped.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserIntSettingsTest.tap(ssl, "SSLCertImport");
        ShadowActivity.IntentForResult pick = shadowOf(ssl).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        FileDialog picker = Robolectric.buildActivity(FileDialog.class, pick.intent).setup().get();
        // The picker lists its entries in an AlertDialog. Rows are matched by their text, first
        // the folder and then the file inside it once the list has reloaded.
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (String row : new String[] {"certs/", "client.p12"}) {
            // If no row matches, nothing is clicked and the asserts on the result fail.
            for (int i = 0; i < files.getCount(); i++) {
                if (row.equals(files.getItemAtPosition(i))) {
                    shadowOf(files).performItemClick(i);
                    break;
                }
            }
        }
        // Choosing the file puts its absolute path in RESULT_FILE and finishes the picker.
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(p12.getAbsolutePath(), picked.getStringExtra("RESULT_FILE"));
        assertTrue(picker.isFinishing());

        SharedPreferences keychain = ssl.getSharedPreferences("keychain", Context.MODE_PRIVATE);
        // The wrong password comes first. Each round hands the same picked result back to the SSL
        // screen, which asks for the password in a dialog, and after the wrong one nothing may be
        // stored yet.
        for (String password : new String[] {"wrong", "secret"}) {
            shadowOf(ssl).receiveResult(pick.intent, Activity.RESULT_OK, picked);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(ask).getView()).setText(password);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles the main looper to run the work posted by the button before the preferences
            // are read.
            ShadowLooper.idleMainLooper();
            if (password.equals("wrong")) {
                assertNull(keychain.getString("filepath", null));
            }
        }
        assertEquals(ssl.getString(R.string.SslCertImportSuccessMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(p12.getAbsolutePath(), keychain.getString("filepath", null));
        // The stored password must not be the plain one. Because the default equals the plain one,
        // a missing entry fails this assert too.
        assertNotEquals("secret", keychain.getString("filepass", "secret"));
        // With the certificate in use, the factories of the WI calls present its key and chain.
        UserIntSettingsTest.tap(ssl, ssl.getString(R.string.ssl_enable));
        // Pauses the SSL screen before the main screen is built, which is the order a user leaving
        // it would produce.
        ssl.onPause();
        // Back on the main screen, which loads the stored certificate for the WI calls on a thread.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls 100 times at 20 ms for the loader thread to publish the path in
        // LibHDP.keyStore_path. If it never does, the loop ends quietly and the handshake asserts
        // below fail instead.
        for (int i = 0; i < 100 && !p12.getAbsolutePath().equals(LibHDP.keyStore_path); i++) {
            Thread.sleep(20);
        }
        // The factories then check the server against the system's CAs; the test server's certificate is made one.
        System.setProperty("javax.net.ssl.trustStore", p12.getPath());
        // The store is named as the JVM trust store so that the factories' server checks accept
        // the loopback server's certificate.
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            // Each factory must present the client certificate to a server that requires one.
            assertEquals(store.getCertificate("client"), presented(store, new SSLSocketFactoryEx(null, ssl)));
            assertEquals(store.getCertificate("client"), presented(store, new SSLSocketFactoryVag(null, ssl)));
            // The gateway check passes no trusted certificate that names another host.
            assertFalse(gatewayPasses(store));
        } finally {
            // These properties are JVM-wide, so they are cleared in finally to keep them from
            // reaching later tests in the same process.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        // A path that does not exist makes the import show the failure toast.
        shadowOf(ssl).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_FILE", "/a/client.pem"));
        assertEquals(ssl.getString(R.string.SslCertImportFailedMsg), ShadowToast.getTextOfLatestToast());
        UserIntSettingsTest.tap(ssl, "SSLCertClear");
        assertNull(keychain.getString("filepath", null));

        AccessModeHelpActivity access = open("AccessModeHelp", AccessModeHelpActivity.class);
        UserIntSettingsTest.tap(access, "browser_mode_enable");
        assertEquals(access.getString(R.string.browser_mode_tip), ShadowToast.getTextOfLatestToast());
        // loadSettings rereads the stored preferences into the singleton, so slot 16 reflects the
        // tap.
        HDPSettings.getInstance().loadSettings(access);
        assertEquals(1, HDPSettings.getInstance().getUserIntSetting(16));

        // open alone checks that the gesture row starts GestureHelp, and the built activity is not
        // used.
        open("GestureHelp", GestureHelp.class);

        // The upgrade reports through a toast posted to the main looper, so the looper is idled
        // before the toast is read.
        UserIntSettingsTest.tap(helper, "WccKeyUpgrade");
        ShadowLooper.idleMainLooper();
        assertEquals(helper.getString(R.string.wcc_upgrade_success), ShadowToast.getTextOfLatestToast());
    }

    /** Export zips the log folder and says where; feedback mails the zip through the send intent. */
    @Test
    public void exportLogZipsTheFolderAndFeedbackMailsIt() throws Exception {
        // A single small log file in Hdplog is the content the zip must carry.
        File logDir = new File(Environment.getExternalStorageDirectory(), "Hdplog");
        logDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logDir, "Client_1.log"))) {
            out.write("started".getBytes("UTF-8"));
        }
        // At first only one app that is not a mail app takes the send intent, so the export runs
        // and reports that no mail app was found.
        addSendTarget("com.example.notes");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        UserIntSettingsTest.tap(helper, "EmailLog");
        File zip = new File(Environment.getExternalStorageDirectory(), "FusionAccess/log.zip");
        String noMailApp = helper.getString(R.string.email_setting_toast);
        // Polls 200 times, idling the looper each time, until the no-mail-app toast is the latest
        // one, because that toast is shown only after later work.
        for (int i = 0; i < 200 && !noMailApp.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // showedToast checks every toast shown so far, so the path toast need not be the latest
        // one.
        assertTrue(ShadowToast.showedToast(noMailApp));
        assertTrue(ShadowToast.showedToast(helper.getString(R.string.log_export_path, zip.getPath())));
        try (ZipFile entries = new ZipFile(zip)) {
            // The entry name keeps the folder as a prefix.
            assertNotNull(entries.getEntry("Hdplog/Client_1.log"));
        }

        // A second send target is added, and the mail intent must name this package rather than
        // the first one.
        addSendTarget("com.example.email");
        UserIntSettingsTest.tap(helper, "Feedback");
        Intent mail = awaitMail();
        assertEquals("com.example.email", mail.getPackage());
        // The zip is attached as a file URI in the stream extra.
        assertEquals(Uri.fromFile(zip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(helper.getString(R.string.email_log_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
