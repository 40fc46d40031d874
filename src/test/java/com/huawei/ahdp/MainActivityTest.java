/*
 * Robolectric tests that drive MainActivity with real clicks, touches and activity results, and
 * then check which screen, dialog or toast follows. Accounts are written straight into the
 * server-list database before launch. A local WiServer, started from a JSON file, answers the
 * network calls. The helpers run the main looper while the app's worker threads work, and poll for
 * up to 20 seconds. Before each test, device() sets release build tags and mounted external
 * storage. After each test, stopWi stops the server and resets the default HTTPS socket factory.
 */
package com.huawei.ahdp;

import static org.junit.Assert.assertEquals;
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
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.PermissionsActivity;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.ChangeUserPwdActivity;
import com.huawei.ahdp.wi.LocalWIActivity;
import com.huawei.ahdp.wi.LocalWiLoginActivity;
import com.huawei.ahdp.wi.ServerListActivity;
import com.huawei.ahdp.wi.ServerListAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.security.cert.X509Certificate;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import wistub.WiServer;

/** The start, the main screen and connecting from it, each through MainActivity as the launcher runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by startWi and stopped after each test. It stays null in tests that never start a
     * server.
     */
    private WiServer wi;

    @Before
    public void device() {
        // The first test changes the tags to test-keys and then expects the root warning, so every
        // other test starts with release-keys.
        ShadowBuild.setTags("release-keys");
        // The log folder and the update package are both written under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopWi() {
        // Undoes trustTheStandInForDownloads, so the next test starts with the default factory
        // again.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        if (wi != null) {
            wi.stop();
        }
    }

    @Test
    public void startChecksRootAndTermsThenListsTheAccounts() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.huawei.ahdp.utils.CrashHandler);
        ShadowBuild.setTags("test-keys");
        // ID_FIRST_LOGIN is not set yet, so this counts as a first start: the root dialog appears
        // and the terms are asked for after it.
        MainActivity main = launch();
        AlertDialog root = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.root_message), shadowOf(root).getMessage().toString());
        // Confirming the root warning does not end the start; the terms screen is the next thing
        // opened for a result.
        press(root, DialogInterface.BUTTON_POSITIVE);

        LawActivity law = openTerms(main);
        law.findViewById(R.id.btn_agree).performClick();
        // LawActivity's result is handed back by hand, because Robolectric does not pass results
        // between activities built separately.
        returnResult(main, law);
        // Account rows begin at position 1, as tapSelected also assumes. With no accounts saved,
        // the only row there is Add Account.
        assertEquals("Add Account", rows(main).getItemAtPosition(1));
        assertTrue(!main.isFinishing());

        // Removing ID_FIRST_LOGIN makes the next launch a first start again, so the terms are
        // shown again.
        main.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit().remove("ID_FIRST_LOGIN").commit();
        MainActivity again = launch();
        LawActivity declined = openTerms(again);
        declined.findViewById(R.id.btn_cancel).performClick();
        returnResult(again, declined);
        // Declining the terms finishes MainActivity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void termsLinkAndAboutShowTheirTexts() throws Exception {
        MainActivity main = launch();
        LawActivity law = openTerms(main);
        Spanned terms = (Spanned) ((TextView) law.findViewById(R.id.signup_txt_agreeTerms)).getText();
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The second of the two links in the agreement text is expected to start PolicyActivity.
        links[1].onClick(null);
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, shadowOf(law).getNextStartedActivity()).setup().get();
        // The screen must show the whole PrivacyPolicy.ini asset, character for character.
        assertEquals(asset("PrivacyPolicy.ini"), ((TextView) policy.findViewById(R.id.privacy_policy)).getText().toString());

        // The buttons are driven with raw DOWN and UP touch events through touch, not with
        // performClick.
        touch(main.settingsButton, 0);
        PreferenceActivity settings = Robolectric.buildActivity(UserIntSettings.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Preference about = settings.findPreference("About");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        String shown = ((TextView) page.findViewById(R.id.aboutEnd)).getText().toString();
        // Only the start of the text is checked. Passing shown as the message prints the whole
        // text if the check fails.
        assertTrue(shown, shown.startsWith("Version: 6.2.0"));
    }

    @Test
    public void selectionMovesByTapAndScrollAndTheButtonsOpenTheirScreens() {
        // The ports are never reached, because this test does not connect.
        saveServer("First", "https://127.0.0.1:1", "ann", "a");
        saveServer("Second", "https://127.0.0.1:2", "ben", "b");
        MainActivity main = secondStart();
        // Rows appear in save order and read as name-user.
        assertEquals("First-ann", rows(main).getItemAtPosition(1));
        assertEquals("Second-ben", rows(main).getItemAtPosition(2));
        // The asserts rely on the two accounts having consecutive ids, so the second one is first
        // + 1.
        int first = main.currentUserId;

        // A touch on the bottom edge of the mask selects the next account, and a touch at its top
        // edge goes back one.
        touch(main.mask, main.mask.getHeight() - 1);
        assertEquals(first + 1, main.currentUserId);
        touch(main.mask, 0);
        assertEquals(first, main.currentUserId);
        // setSelection by itself leaves currentUserId as it is. The id changes once the scroll
        // listener hears state 0, which is SCROLL_STATE_IDLE.
        rows(main).setSelection(1);
        // Idling lets the list lay out the new selection before the listener reads it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(rows(main)).getOnScrollListener().onScrollStateChanged(rows(main), 0);
        assertEquals(first + 1, main.currentUserId);

        // Both buttons are expected to start their screens for a result.
        touch(main.userButton, 0);
        assertEquals(ServerListActivity.class.getName(), nextForResult(main).getComponent().getClassName());
        touch(main.settingsButton, 0);
        assertEquals(UserIntSettings.class.getName(), nextForResult(main).getComponent().getClassName());

        // The first back press only arms the exit. exitOnBack is set asynchronously, so the test
        // waits for it before the second press, which finishes.
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        await(() -> main.exitOnBack);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectLogsInAndOpensTheDesktopListOrSaysThereIsNone() throws Exception {
        JSONObject data = wiData();
        // domainNum 2 is expected to show up later as AppState.pendingPosition.
        data.getJSONObject("serverInfo").put("domainNum", 2);
        // carol is added to the server's users, and her login is expected to find no desktop and
        // no app.
        data.getJSONArray("users").put(new JSONObject().put("name", "carol").put("password", "carol-pass"));
        String url = startWi(data);
        saveServer("Office", url, "alice", "alice-pass");
        saveServer("Empty", url, "carol", "carol-pass");
        MainActivity main = secondStart();

        tapSelected(main);
        // Login runs off the main thread, so the started activity is waited for rather than read
        // at once.
        Intent desktops = awaitStarted(main);
        assertEquals(LocalWIActivity.class.getName(), desktops.getComponent().getClassName());
        // These counts come from the desktops and apps in stubs/wi-data.json.
        assertEquals(2, desktops.getIntExtra("vmcount", -1));
        assertEquals(3, desktops.getIntExtra("appcount", -1));
        assertEquals("the domain count login sends the domain by", 2, AppState.pendingPosition);

        // scrollDown moves the selection to the next saved account, which is carol.
        MainActivity.scrollDown(main);
        tapSelected(main);
        await(() -> main.getString(R.string.no_desktop_app).equals(ShadowToast.getTextOfLatestToast()));
        // Only the toast appears; no desktop list is opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void captchaServerOpensTheLoginScreenWithItsImageWhoseCodeLogsIn() throws Exception {
        JSONObject data = wiData();
        // With hasvcode set, the tap is expected to open the login screen rather than log in at
        // once.
        data.getJSONObject("serverInfo").put("hasvcode", true);
        saveServer("Office", startWi(data), "alice", "alice-pass");
        MainActivity main = secondStart();

        tapSelected(main);
        Intent login = awaitStarted(main);
        assertEquals(LocalWiLoginActivity.class.getName(), login.getComponent().getClassName());
        // The expected code is read by reflection from WiServer's private imageCodes map. Its key
        // is the MAC that secondStart caches.
        Field imageCodes = WiServer.class.getDeclaredField("imageCodes");
        imageCodes.setAccessible(true);
        String code;
        synchronized (wi) {
            code = ((Map<String, String>) imageCodes.get(wi)).get("02-00-00-00-00-01");
        }
        LocalWiLoginActivity screen = Robolectric.buildActivity(LocalWiLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.loginVerifyCode)).setText(code);
        // awaitStarted(main) is expected to see the desktop list that is started once the code has
        // logged in.
        touch(screen.findViewById(R.id.loginButton), 1);
        assertEquals(LocalWIActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void loginErrorsGoWhereTheCodeSaysAndTimeoutAndCancelStop() throws Exception {
        String url = startWi(wiData());
        // The four accounts are a wrong password, bob with an old password, a port that is closed
        // before the tap, and a port that accepts connections but never answers.
        saveServer("Wrong", url, "alice", "not-hers");
        saveServer("Old", url, "bob", "bob-old");
        try (ServerSocket closed = new ServerSocket(0); ServerSocket silent = new ServerSocket(0)) {
            saveServer("Gone", "127.0.0.1:" + closed.getLocalPort(), "alice", "alice-pass");
            saveServer("Silent", "127.0.0.1:" + silent.getLocalPort(), "alice", "alice-pass");
            // Closing the socket frees the port, so a connect to it is refused. silent stays open
            // until the end of the test.
            closed.close();
            MainActivity main = secondStart();

            tapSelected(main);
            Intent login = awaitStarted(main);
            assertEquals(LocalWiLoginActivity.class.getName(), login.getComponent().getClassName());
            // The wrong password leads to the login screen with ispasswordright 0, and the
            // server's message is shown as a toast.
            assertEquals(0, login.getIntExtra("ispasswordright", 1));
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("The user name or password is wrong."));

            MainActivity.scrollDown(main);
            tapSelected(main);
            // bob's login is expected to open ChangeUserPwdActivity instead of the desktop list.
            assertEquals(ChangeUserPwdActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

            MainActivity.scrollDown(main);
            tapSelected(main);
            // A refused connection is reported with the connect_wi_timeout message.
            await(() -> main.getString(R.string.connect_wi_timeout).equals(ShadowToast.getTextOfLatestToast()));

            MainActivity.scrollDown(main);
            // The toast count before the cancelled attempt, so the test can show that cancelling
            // adds none.
            int toasts = ShadowToast.shownToastCount();
            tapSelected(main);
            // accept blocks until the app's request arrives, so the progress dialog is showing
            // when it gets cancelled.
            Socket request = silent.accept();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // The clock starts after the cancel has run. The read below ends only when the socket
            // closes, so the 5 s bound measures how soon the cancel closed it.
            long start = System.currentTimeMillis();
            InputStream in = request.getInputStream();
            while (in.read() != -1) {
                // the client closes the connection when the request is cancelled
            }
            assertTrue(System.currentTimeMillis() - start < 5000);
            shadowOf(Looper.getMainLooper()).idle();
            // A cancel shows no toast and opens no screen, unlike the three failures before it.
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void untrustedCertificateIsRejectedOrIgnored() throws Exception {
        // With ignoreCert 0 the test expects a certificate warning before any login.
        saveServer("Office", startWi(wiData()), "alice", "alice-pass", 0);
        MainActivity main = secondStart();
        String warning = main.getString(R.string.loginwi_certificate_warning);
        tapSelected(main);
        // Negative rejects the connection and nothing opens. The second tap brings up the same
        // dialog, and positive carries on to the desktop list.
        press(awaitDialog(warning), DialogInterface.BUTTON_NEGATIVE);
        tapSelected(main);
        press(awaitDialog(warning), DialogInterface.BUTTON_POSITIVE);
        Intent desktops = awaitStarted(main);
        assertEquals(LocalWIActivity.class.getName(), desktops.getComponent().getClassName());
        assertNull("the rejected attempt opened nothing", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateOfferDownloadsForTheInstallerOrGoesOn() throws Exception {
        JSONObject data = wiData();
        // downloadFlag 1 and androidClientVersion 9.0.0 are expected to bring up the update offer
        // on every tap.
        data.getJSONObject("serverInfo").put("downloadFlag", 1).put("androidClientVersion", "9.0.0");
        String url = startWi(data);
        // Gives the external storage directory free space before the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        saveServer("Office", url, "alice", "alice-pass");
        MainActivity main = secondStart();

        tapSelected(main);
        // Declining the offer still logs in and opens the desktop list.
        press(awaitDialog(main.getString(R.string.Update_confirm_msg)), DialogInterface.BUTTON_NEGATIVE);
        Intent desktops = awaitStarted(main);
        assertEquals(LocalWIActivity.class.getName(), desktops.getComponent().getClassName());
        // A cancelled result from the desktop list returns control to main, so it can be tapped
        // again.
        shadowOf(main).receiveResult(desktops, Activity.RESULT_CANCELED, null);

        // Before the stand-in is trusted, the download fails, and the user is told so.
        tapSelected(main);
        press(awaitDialog(main.getString(R.string.Update_confirm_msg)), DialogInterface.BUTTON_POSITIVE);
        await(() -> main.getString(R.string.download_notfinish).equals(ShadowToast.getTextOfLatestToast()));

        trustTheStandInForDownloads();
        tapSelected(main);
        press(awaitDialog(main.getString(R.string.Update_confirm_msg)), DialogInterface.BUTTON_POSITIVE);
        Intent install = awaitStarted(main);
        // The package is handed to the installer as a content URI from the app's file provider.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.huawei.ahdp.fileprovider", install.getData().getAuthority());
        // The downloaded package is left non-empty under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FusionAccess/aHDP.apk").length() > 0);
    }

    /** The credentials that the browser page hands back are saved, and the next connect uses them. */
    @Test
    public void browserModeSavesTheCredentialsThePageHandsBack() {
        // The stored password is old-pass. The page's result is expected to replace both the user
        // and the password.
        saveServer("Office", "https://127.0.0.1:1", "ann", "old-pass");
        MainActivity main = secondStart();
        // With setting 16 at 1, the test expects the tap to start a screen for a result instead of
        // logging in itself.
        HDPSettings.getInstance().setUserIntSetting(16, 1);
        HDPSettings.getInstance().saveSettings(main);
        tapSelected(main);
        Bundle back = new Bundle();
        back.putString("ID_USER_NAME", "alice");
        back.putString("ID_USER_PASSWORD", WccCrypter.encrypt("new-pass"));
        // The page's answer arrives under FILLBACK_BUNDLE_KEY, holding the user name and a
        // password already encrypted with WccCrypter.
        shadowOf(main).receiveResult(nextForResult(main), Activity.RESULT_OK, new Intent().putExtra("FILLBACK_BUNDLE_KEY", back));

        tapSelected(main);
        Intent next = nextForResult(main);
        // The next connect passes the saved values, still encrypted, in the username and
        // userpassword extras.
        assertEquals("alice", WccCrypter.decrypt(next.getStringExtra("username")));
        assertEquals("new-pass", WccCrypter.decrypt(next.getStringExtra("userpassword")));
    }

    /** A start that cannot decrypt the stored certificate password keeps it instead of erasing it. */
    @Test
    public void startKeepsACertificatePasswordItCannotDecrypt() {
        Context app = RuntimeEnvironment.getApplication();
        // The adapter is opened first so that logininfo.dat exists before the test adds its table
        // by hand.
        new ServerListAdapter(app).open();
        SQLiteDatabase db = app.openOrCreateDatabase("logininfo.dat", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE tbl_changecipherlist (_id INTEGER PRIMARY KEY, changecipher INTEGER)");
        db.execSQL("INSERT INTO tbl_changecipherlist (changecipher) VALUES (1)");
        // A row with changecipher 1 together with a filepass value that the start cannot decrypt.
        app.getSharedPreferences("keychain", Context.MODE_PRIVATE).edit().putString("filepass", "#0011").commit();
        secondStart();
        // The value must come through the start unchanged.
        assertEquals("#0011", app.getSharedPreferences("keychain", Context.MODE_PRIVATE).getString("filepass", null));
    }

    @Test
    public void storagePermissionAtStartStartsTheLogFolder() {
        // A plain first start with no accounts and no permission granted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The terms screen is started first and the permission screen after it; each getNext call
        // takes one of them.
        assertEquals(LawActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The permission is granted before the result is reported, as the system would do.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(6937, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File logs = new File(Environment.getExternalStorageDirectory(), "Hdplog");
        // Each poll pauses and resumes the activity. The wait ends once Hdplog holds a non-empty
        // file whose name starts with Client_.
        await(() -> {
            controller.pause().resume();
            File[] files = logs.listFiles((dir, name) -> name.startsWith("Client_"));
            return files != null && files.length > 0 && files[0].length() > 0;
        });
    }

    // ---- helpers ----

    private static MainActivity launch() {
        // setup runs create, start and resume, so the activity is ready for input when it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A start after the first one, with the storage permission held: no terms, no permission screen.
     * The host has no wlan0, so the MAC address comes from the one the app cached on a device.
     */
    private static MainActivity secondStart() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // commit writes synchronously, so both values are in place before launch reads them.
        app.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit().putInt("ID_FIRST_LOGIN", 1)
                .putString("ID_MAC", "02-00-00-00-00-01").commit();
        return launch();
    }

    private static LawActivity openTerms(MainActivity main) {
        Intent intent = nextForResult(main);
        assertEquals(LawActivity.class.getName(), intent.getComponent().getClassName());
        // The intent MainActivity started is used to build the terms screen.
        return Robolectric.buildActivity(LawActivity.class, intent).setup().get();
    }

    private static void returnResult(MainActivity main, Activity child) {
        // receiveResult matches the result to the original request through the intent's component,
        // so a new intent naming the child class is enough.
        shadowOf(main).receiveResult(new Intent(main, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static Intent nextForResult(MainActivity main) {
        // The get call removes the entry it returns, so each call sees the next activity started
        // for a result.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static ListView rows(MainActivity main) {
        return main.serverListView;
    }

    private static void tapSelected(MainActivity main) {
        // Position p shows serverList entry p - 1. If no entry has currentUserId, get throws
        // IndexOutOfBoundsException.
        int position = 1;
        while (main.serverList.get(position - 1).id != main.currentUserId) {
            position++;
        }
        // performItemClick runs the list's item-click listener the way a tap would, with no row
        // view.
        rows(main).performItemClick(null, position, position);
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling afterwards runs whatever the click posted to the main thread.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float y) {
        // Both events use time 0 and x 1 at the given y. DOWN followed by UP makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }

    private static Intent awaitStarted(MainActivity main) {
        // peek leaves the intent in place, and getNext then takes it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static AlertDialog awaitDialog(String message) {
        // The latest dialog has to be showing and carry exactly this message, so an older dialog
        // left on screen does not match.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper while the app's threads work, until done or 20 s. */
    private static void await(BooleanSupplier done) {
        // Idles once before the first check, so work that is already posted runs first.
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping between looper runs lets the worker threads make progress.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves an account as the server list does: url, user and password encrypted. */
    private static void saveServer(String name, String url, String user, String password) {
        // Accounts default to ignoreCert 1; only the certificate test passes 0.
        saveServer(name, url, user, password, 1);
    }

    private static void saveServer(String name, String url, String user, String password, int ignoreCert) {
        Context app = RuntimeEnvironment.getApplication();
        // The key is set up from the app's files directory before encrypt, the same directory the
        // app uses.
        WccCrypter.initBusinessKey(app.getFilesDir().getAbsolutePath());
        ServerListAdapter db = new ServerListAdapter(app);
        db.open();
        db.insertData(name, WccCrypter.encrypt(url), WccCrypter.encrypt(user), WccCrypter.encrypt(password), 1, 0, "",
                "corp", ignoreCert);
        db.close();
    }

    private static JSONObject wiData() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/wi-data.json")), StandardCharsets.UTF_8));
    }

    private String startWi(JSONObject data) throws Exception {
        // Each test writes its own copy, so changes made to data never touch stubs/wi-data.json.
        File file = File.createTempFile("wi-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        wi = new WiServer(file);
        wi.start(0);
        // The address has no scheme, only the loopback host and the port the server reports.
        return "127.0.0.1:" + wi.getPort();
    }

    private static String asset(String name) throws Exception {
        return new String(RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The package is fetched with the platform's trust store; here it trusts the stand-in's certificate. */
    private static void trustTheStandInForDownloads() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // This replaces the default factory for every HttpsURLConnection in the JVM until stopWi
        // resets it.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
