/*
 * Exercises DeviceUtils' permission flow through PermissionsActivity: a granted request, a
 * permission already held, a rationale that is cancelled, and a permission that can no longer be
 * asked for, whose settings offer still ends in a grant once the user returns. Every callback
 * result is appended to outcome, so each test checks both which callbacks ran and in what order by
 * comparing one string. Permission results are fed to the screen by calling
 * onRequestPermissionsResult directly. A last test checks that the file-size query still parses
 * its formatted number under a locale that writes a decimal comma.
 */
package com.huawei.ahdp.permission;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Collects callback results in call order, for example "denied
     * [android.permission.CAMERA];granted;".
     */
    private final StringBuilder outcome = new StringBuilder();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            outcome.append("granted;");
        }

        @Override
        public void onPermissionDenied(Context context, ArrayList<String> denied) {
            outcome.append("denied ").append(denied).append(';');
        }
    };

    /** Asks as the app does and returns the PermissionsActivity that DeviceUtils starts. */
    private PermissionsActivity request(Activity host, String rationale) {
        // When the permission is missing, DeviceUtils hands the request to PermissionsActivity,
        // whose intent is the next one the host started.
        DeviceUtils.requestPermissions(host, new String[] {CAMERA}, rationale, null, callback);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The request goes through the host's shadow, so the screen has to be built from that
        // intent to run.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
        shadowOf(host).clearNextStartedActivities(); // the system's permission request
        return screen;
    }

    @Test
    public void grantReachesTheCallbackAndAHeldPermissionNeedsNoScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        PermissionsActivity screen = request(host, null);
        // The screen asked the system for exactly the permission passed to DeviceUtils.
        assertEquals(CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Granted in the application's shadow so that later checks of the permission find it held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The screen is given a granted result for its request, which must report granted and
        // finish it.
        screen.onRequestPermissionsResult(6937, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        // With CAMERA now held, the request answers at once: no screen is started and a second
        // granted is appended.
        DeviceUtils.requestPermission(host, CAMERA, null, callback);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("granted;granted;", outcome.toString());
    }

    @Test
    public void rationaleCancelDeniesAndABlockedPermissionOffersTheAppSettings() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Marking the rationale as due makes the request show the rationale text in a dialog
        // first.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request(host, "needed for the camera");
        // Cancelling the rationale dialog reports the permission as denied without asking the
        // system.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("denied [android.permission.CAMERA];", outcome.toString());

        // With no rationale due, a denial means the permission can no longer be asked for, so the
        // screen offers the app settings.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        PermissionsActivity screen = request(host, null);
        screen.onRequestPermissionsResult(6937, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens this app's details page in the system settings for a result.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.intent.getAction());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The result code is RESULT_CANCELED, yet granted is reported, so the screen decides by
        // checking the permission again after settings returns.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("denied [android.permission.CAMERA];granted;", outcome.toString());
    }

    /** The size query (the log folder's) reads back the number it formats, also under a decimal comma. */
    @Test
    public void fileSizeUnderADecimalCommaLocale() throws Exception {
        File file = File.createTempFile("size", ".log");
        // 1536 zero bytes; with the second argument 2 the size comes back as 1.5, which is 1536 /
        // 1024.
        Files.write(file.toPath(), new byte[1536]);
        Locale before = Locale.getDefault();
        // Germany's locale formats 1.5 as "1,5", which a plain number parse would reject.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, DeviceUtils.getFileSize(file.getPath(), 2), 0);
        } finally {
            // The default locale is process-wide, so it is restored even if the assertion fails.
            Locale.setDefault(before);
        }
    }
}
