package com.huawei.ahdp.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.WccCrypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wistub.WiServer;

/** The login screen, the guest login and the password change against the WI server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WiServer server;
    private String url;

    @Before
    public void setUp() {
        // What MainActivity does at start (its certificate warning for the stand-in's self-signed
        // certificate answered "ignore"), and a MAC cached as on a device that had Wi-Fi on.
        WccCrypter.initBusinessKey(app.getFilesDir().getAbsolutePath());
        SSLSocketFactoryEx.setWarningListener(type -> { });
        // commit writes synchronously, so the cached MAC is in place before any screen reads it.
        app.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit().putString("ID_MAC", "02:00:00:00:00:01").commit();
    }

    @After
    public void tearDown() {
        // Guards against tests that fail before startServer sets server.
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(String setting, Object value) throws Exception {
        // The stub is parsed as JSON, so that a single serverInfo key can be set or added without
        // matching text.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/wi-data.json")), StandardCharsets.UTF_8));
        data.getJSONObject("serverInfo").put(setting, value);
        File file = File.createTempFile("wi-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new WiServer(file);
        server.start(0);
        url = "127.0.0.1:" + server.getPort();
    }

    /** Opens the login screen with the extras MainActivity.openLocalWiLogin gives it. */
    private LocalWiLoginActivity loginScreen(Intent extras) {
        // putExtras comes last, so the caller's extras override these defaults when a key repeats.
        Intent intent = new Intent(app, LocalWiLoginActivity.class).putExtra("serverurl", url)
                .putExtra("servername", "WI").putExtra("domain", "corp").putExtras(extras);
        return Robolectric.buildActivity(LocalWiLoginActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void press(Activity screen) {
        View button = screen.findViewById(R.id.loginButton);
        // A down and then an up at (1,1) inside the button are sent as a touch sequence rather
        // than through performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 750 passes of 20 ms each, about 15 seconds; each pass sleeps first and then runs
        // whatever the background work has posted.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast goes into the failure message, since errors from the server show up as
        // toasts.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // ErrorCodeHandler puts the code before the server's text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(text));
    }

    private static Intent waitForStart(Activity screen) throws InterruptedException {
        // peek leaves the request queued, so the get below returns the same one.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void waitForNewImage(ImageView image) throws InterruptedException {
        // The drawable object itself is compared, so any newly set image counts, even if the
        // picture looks the same.
        Drawable before = image.getDrawable();
        image.performClick();
        waitFor(() -> image.getDrawable() != before);
    }

    /** The image codes the stand-in holds but never shows except as a picture. */
    @SuppressWarnings("unchecked")
    private <T> T serverCodes(String field) throws Exception {
        // The field is private to WiServer, so reflection opens it.
        Field codes = WiServer.class.getDeclaredField(field);
        codes.setAccessible(true);
        // The field is read under the server's monitor; the returned map or list is the server's
        // own object, so later changes show through it.
        synchronized (server) {
            return (T) codes.get(server);
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An empty 8 by 8 picture, used only as the image the screen starts with.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void assertDesktopList(Intent desk, int vms, int apps) {
        assertEquals(LocalWIActivity.class.getName(), desk.getComponent().getClassName());
        assertEquals(vms, desk.getIntExtra("vmcount", -1));
        assertEquals(apps, desk.getIntExtra("appcount", -1));
    }

    @Test
    public void userLoginEndsInTheDesktopListWithItsCounts() throws Exception {
        startServer("logintype", 0);
        LocalWiLoginActivity screen = loginScreen(new Intent().putExtra("username", "alice"));
        type(screen, R.id.loginPass, "alice-pass");
        // A selection or copy of the password field takes its text through the mask.
        EditText password = screen.findViewById(R.id.loginPass);
        CharSequence shown = password.getTransformationMethod().getTransformation(password.getText(), password);
        // The shown text starts with a dot where the typed password starts with a letter, so the
        // mask is in place.
        assertEquals('.', shown.subSequence(0, 5).charAt(0));
        press(screen);

        // The desktop list is started for a result and carries the counts the server reported.
        Intent desk = waitForStart(screen);
        assertDesktopList(desk, 2, 3);
        assertEquals("alice", desk.getStringExtra("username"));
        // The password is handed on encrypted and decrypts back to what was typed.
        assertEquals("alice-pass", WccCrypter.decrypt(desk.getStringExtra("userpassword")));
        assertEquals("corp", desk.getStringExtra("domain"));
    }

    @Test
    public void dynamicCodeButtonAsksTheServerCountsDownAndTheSentCodeLogsIn() throws Exception {
        startServer("logintype", 6);
        LocalWiLoginActivity screen = loginScreen(new Intent().putExtra("username", "alice")
                .putExtra("dynamicode", true).putExtra("smsotpauto", 1));
        type(screen, R.id.loginPass, "alice-pass");
        Button codeButton = screen.findViewById(R.id.logingetDenamiCode);
        // Asks the server to send a code to alice, after which the button counts down.
        codeButton.performClick();

        // 59s shows once the request has returned and the countdown has begun.
        waitFor(() -> "59s".equals(codeButton.getText().toString()));
        assertFalse(codeButton.isEnabled());
        // idleFor moves Robolectric's clock on 10 seconds and runs the ticks that fall due, so the
        // label drops by 10, to 49s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("49s", codeButton.getText().toString());

        type(screen, R.id.loginIndentiCode, server.sentDynamicCode("alice"));
        press(screen);
        assertDesktopList(waitForStart(screen), 2, 3);
    }

    @Test
    public void captchaLoadsAndTheTypedCodeIsSentAWrongOneGetsANewImage() throws Exception {
        startServer("hasvcode", true);
        LocalWiLoginActivity screen = loginScreen(new Intent().putExtra("username", "alice")
                .putExtra("hasvcode", true).putExtra("verifycode", png()));
        type(screen, R.id.loginPass, "alice-pass");
        ImageView image = screen.findViewById(R.id.verifyimage);
        // The first click replaces the start image with one loaded from the server, which records
        // that image's code.
        waitForNewImage(image);
        // Taken after the load, so the map already holds the issued code.
        Map<String, String> codes = serverCodes("imageCodes");

        type(screen, R.id.loginVerifyCode, "wrong");
        Drawable shown = image.getDrawable();
        press(screen);
        waitForToast("The verification code is wrong or out of date.");
        // A wrong code makes the screen fetch a new image, and the field is emptied for the next
        // try.
        waitFor(() -> image.getDrawable() != shown);
        assertEquals("", text(screen, R.id.loginVerifyCode));

        // The map is read again through the same reference and its first value is typed.
        type(screen, R.id.loginVerifyCode, codes.values().iterator().next());
        press(screen);
        assertDesktopList(waitForStart(screen), 2, 3);
    }

    @Test
    public void guestLoginWithTheImageCodeEndsInTheDesktopList() throws Exception {
        startServer("anonymousFlag", "1");
        // As MainActivity.onGetVerifyCodeDone starts it, with the address ConnectThread completed.
        Intent intent = new Intent(app, GuestLoginActivity.class).putExtra("serverurl", "https://" + url)
                .putExtra("domain", (String) null).putExtra("bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        GuestLoginActivity screen = Robolectric.buildActivity(GuestLoginActivity.class, intent).setup().get();
        // Loads a fresh image from the server; the last entry in servletCodes is the newest code.
        waitForNewImage(screen.findViewById(R.id.verifyimage));
        List<String> codes = serverCodes("servletCodes");
        // The guest screen takes the code in its loginUser field.
        type(screen, R.id.loginUser, codes.get(codes.size() - 1));
        press(screen);

        Intent desk = waitForStart(screen);
        // A guest sees one desktop and one app, and goes on as Guest with guestlogin 1 and no
        // emergency flag.
        assertDesktopList(desk, 1, 1);
        assertEquals(1, desk.getIntExtra("guestlogin", 0));
        assertEquals("Guest", desk.getStringExtra("username"));
        assertFalse(desk.getBooleanExtra("isEmergencyLogin", true));
    }

    @Test
    public void passwordChangeOnResult410112ReturnsCuridAndTheLoginGoesOnWithTheNewPassword() throws Exception {
        startServer("logintype", 0);
        ServerListAdapter db = new ServerListAdapter(app);
        db.open();
        // Unlike the desktop list test, the URL and user name are stored encrypted too, as rows
        // saved through the server form are.
        db.insertData("WI", WccCrypter.encrypt(url), WccCrypter.encrypt("bob"), WccCrypter.encrypt("bob-old"), 1, 0, null, "corp", 0);
        Cursor rows = db.fetchAllData();
        rows.moveToFirst();
        int id = rows.getInt(rows.getColumnIndex("_id"));
        db.close();
        // Shared base extras; each login screen gets its own copy with the password added.
        Intent entry = new Intent().putExtra("username", "bob").putExtra("_id", id).putExtra("userrememberpassword", 1);
        LocalWiLoginActivity screen = loginScreen(new Intent(entry).putExtra("userpassword", WccCrypter.encrypt("bob-old")));
        press(screen);

        Intent request = waitForStart(screen);
        assertEquals(ChangeUserPwdActivity.class.getName(), request.getComponent().getClassName());
        ChangeUserPwdActivity change = Robolectric.buildActivity(ChangeUserPwdActivity.class, request).setup().get();
        // The old password field is filled in from the extras.
        assertEquals("bob-old", text(change, R.id.change_pwd_old));
        type(change, R.id.change_pwd_new, "bob-new");
        change.findViewById(R.id.change_pwd_ok).performClick();
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // CURID is the row id, so the caller knows which saved row changed.
        assertEquals(id, shadowOf(change).getResultIntent().getIntExtra("CURID", 0));

        // Hands the form's result to the login screen, which then finishes with the same CURID.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra("CURID", 0));

        // MainActivity logs in again with the saved row: bob gets past the password now, and has
        // neither desktops nor apps.
        db.open();
        Cursor row = db.fetchDataById(id);
        // The row now holds the new password, encrypted, and it is passed on unchanged, as a saved
        // entry would be.
        String saved = row.getString(row.getColumnIndex("userpassword"));
        db.close();
        // The new login screen reads the saved password from its extras, with nothing typed.
        press(loginScreen(new Intent(entry).putExtra("userpassword", saved)));
        waitForToast(app.getString(R.string.no_desktop_app));
    }

    @Test
    public void wrongPasswordEmptyFieldAndAnUnloadableCaptchaShowWhatTheCodeShows() throws Exception {
        startServer("logintype", 0);
        LocalWiLoginActivity screen = loginScreen(new Intent().putExtra("username", "alice"));
        type(screen, R.id.loginPass, "wrong");
        press(screen);
        waitForToast("The user name or password is wrong.");
        // A wrong password empties the field.
        assertEquals("", text(screen, R.id.loginPass));

        // This screen has no username extra, so pressing login brings up the empty-username dialog
        // instead of sending a request.
        LocalWiLoginActivity dynamic = loginScreen(new Intent().putExtra("dynamicode", true));
        press(dynamic);
        assertEquals(app.getString(R.string.loginwi_login_empty_username),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Nothing listens on port 1: message 4 shows its toast and the screen stays.
        url = "127.0.0.1:1";
        // hasvcode is set with a start image; the click tries to load a new image from the dead
        // port.
        LocalWiLoginActivity captcha = loginScreen(new Intent().putExtra("hasvcode", true).putExtra("verifycode", png()));
        captcha.findViewById(R.id.verifyimage).performClick();
        waitForToast(app.getString(R.string.get_verify_code_fail));
        // The failure leaves the screen open.
        assertFalse(captcha.isFinishing());
    }
}
