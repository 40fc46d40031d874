/*
 * Drives WIActivity under Robolectric as the server list or an incoming hwcloud link starts it,
 * checking the page load, the JavaScript bridge's answers, the jump to SessionActivity and the
 * credentials returned on finish. Extras are WccCrypter-encrypted, so the @Before key must exist
 * before fromServerList runs. Connect and gateway work runs off the main thread and posts to the
 * main looper, which only runs when a test idles it. The helpers and loops therefore either sleep
 * and idle in turns or inspect the queue directly.
 */
package com.huawei.ahdp.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.webkit.WebView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.session.SessionActivity;
import com.huawei.ahdp.utils.WccCrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WIActivityTest {

    @Before
    public void businessKey() {
        // MainActivity does this at its start; the server list hands its values over encrypted.
        WccCrypter.initBusinessKey(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
    }

    /** What MainActivity.openWIActivity hands over for a saved server in browser mode. */
    private static Intent fromServerList() {
        Bundle b = new Bundle();
        b.putString("serverurl", WccCrypter.encrypt("HTTPS://127.0.0.1:8443"));
        b.putString("username", WccCrypter.encrypt("alice"));
        b.putString("userpassword", WccCrypter.encrypt("pw1"));
        return new Intent(RuntimeEnvironment.getApplication(), WIActivity.class).putExtras(b);
    }

    /** Lets the connect thread and the engine's callbacks run until an activity is started. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // The loop runs at most 300 rounds of 50 ms, about 15 seconds. peek leaves the intent for
        // the final get, which gives null on timeout.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageIsAnsweredAndAHwcloudLinkConnectsAndCredentialsGoBack() throws Exception {
        WIActivity activity = Robolectric.buildActivity(WIActivity.class, fromServerList()).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://127.0.0.1:8443", shadowOf(web).getLastLoadedUrl());

        String page = "https://127.0.0.1:8443/login";
        // Robolectric's WebView loads no page, so onPageFinished is called by hand and the
        // registered hdpClient bridge is taken from the shadow to play the page's side.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        CustomWebView.PageBridge bridge = (CustomWebView.PageBridge) shadowOf(web).getJavascriptInterface("hdpClient");
        // Bridge calls answer by loading a javascript: URL, and idling first runs an answer that
        // was posted to the main thread.
        bridge.callJsFunc("setAgent", page);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setAgent('"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("','android','','alice')"));
        bridge.callJsFunc("autodologin", page);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:autodologin('alice','"));
        // A call naming another page runs no new script, so the last loaded URL is still the
        // autodologin one.
        bridge.callJsFunc("setCustomFlag", "https://elsewhere/");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:autodologin("));
        // These differ from the saved credentials and must be what the result carries at the end.
        bridge.fillbackUserInfo("bob", "pw2");

        // Returning true keeps the WebView from loading the link itself. useGw=0 skips the gateway
        // check, so a SessionActivity intent follows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hwcloud://localhost/address=127.0.0.1&useGw=0"));
        Intent session = nextStarted(activity);
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443", session.getStringExtra("serverurl"));

        // A successful session finishes WIActivity, and its result bundle holds the user name in
        // plain text and the password encrypted again.
        shadowOf(activity).receiveResult(session, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        Bundle fillBack = shadowOf(activity).getResultIntent().getBundleExtra("FILLBACK_BUNDLE_KEY");
        assertEquals("bob", fillBack.getString("ID_USER_NAME"));
        assertEquals("pw2", WccCrypter.decrypt(fillBack.getString("ID_USER_PASSWORD")));
    }

    private static String shownMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void incomingLinkWithAnUnreachableGatewayDoesNotConnect() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("hwcloud://localhost/address=127.0.0.1&useGw=1&clientAuth=1&gwIps=127.0.0.1:443"));
        // Limiting the intent to this package makes the lookup below check that the manifest
        // routes hwcloud view links to WIActivity.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WIActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        WIActivity activity = Robolectric.buildActivity(WIActivity.class, link).setup().get();
        String refused = activity.getString(R.string.Connect_ErrorCode_6033) + "\r\n";
        for (int i = 0; i < 300 && !refused.equals(shownMessage()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(refused, shownMessage());
        // The failed gateway check started no session.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Whether a message carrying this text waits for the main thread, which the test holds. */
    private static boolean queued(Object text) {
        // Walks the pending messages from mMessages along next while holding the queue's monitor,
        // the lock MessageQueue takes when another thread enqueues. A hit means the text was
        // posted as a message's obj and not yet handled.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (text.equals(m.obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aGatewayCheckThatFailsBeforeItsSpinnerShowsClosesIt() throws Exception {
        WIActivity activity = Robolectric.buildActivity(WIActivity.class, fromServerList()).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hwcloud://localhost/address=127.0.0.1&useGw=1&clientAuth=1&gwIps=127.0.0.1:443");
        // The main thread is held until the check has failed, so the spinner it asked for shows after that.
        String refused = activity.getString(R.string.Connect_ErrorCode_6033) + "\r\n";
        // Sleeps without idling, so the spinner request and the failure both stay queued until the
        // check has failed.
        for (int i = 0; i < 300 && !queued(refused); i++) {
            Thread.sleep(50);
        }
        // One idle runs all queued work. Afterwards the error dialog shows and the static m_dialog
        // spinner, if any, is not showing.
        ShadowLooper.idleMainLooper();
        assertEquals(refused, shownMessage());
        assertFalse(WIActivity.m_dialog != null && WIActivity.m_dialog.isShowing());
    }
}
