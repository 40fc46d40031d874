/*
 * Checks that SessionState delivers the engine's connect, start and surface-creation callbacks to
 * the listeners it is given, that a frame captured after the surface is set is readable from its
 * cached bitmap, and that releasing the session marks the instance stopped. The order matters:
 * connect and idle, then set display info and the UI listener before beginSession, then set the
 * surface before capturing, and release last. A single Session object serves as both listeners, so
 * one recorder sees every callback the test asserts on.
 */
package com.huawei.ahdp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.huawei.ahdp.service.SessionUiListener;
import com.huawei.ahdp.service.EventListener;
import com.huawei.ahdp.service.LibHDP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

    /** Records what the engine reports, as SessionActivity receives it. */
    static class Session implements EventListener, SessionUiListener {
        /**
         * connected and started begin at 1, not 0, so the later assertEquals(0, ...) can only pass
         * if a callback actually stored code 0.
         */
        int connected = 1, started = 1, surfaceWidth, surfaceHeight;
        public void onConnectionDone(int streamId, int code) { connected = code; }
        public void onStartDone(int streamId, int code) { started = code; }
        public void onCreateMainSurface(int width, int height) { surfaceWidth = width; surfaceHeight = height; }
        public void onCloseDone(int streamId, int code) { }
        public void onDisconnected(int code) { }
        public void onDisconnecting(int code) { }
        public void onPnaDone(int streamId, int code) { }
        public boolean onAudioRecordPermissionRequest() { return false; }
        public void onSetRunningAppList(byte[] f, int i, int w, int h, int r, byte[] s, byte[] l) { }
        public void onReceiveCaretInfo(int x, int y, int width, int height) { }
        public void onServerSpeechCapability(int capability) { }
        public void onServerSessionStateChange(int state) { }
        public void onServerGestureCap(int capability) { }
        public void onNetStatusChange(int state) { }
        public void onReleaseMainSurface() { }
        public void onTurnOnMobileMode() { }
        public void onUpdateAppListEvent() { }
    }

    /** Connect (as WIActivity), start (as SessionActivity.startSession), then the surface's frame. */
    @Test
    public void connectStartAndSurfaceReachTheSession() {
        SessionState state = SessionState.getInstance();
        Session session = new Session();
        state.setEventListener(session);
        assertTrue(state.startConnect("127.0.0.1"));
        // The connect result arrives on the main looper, so idling it runs the posted callback
        // before the assertion reads connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, session.connected);

        // These LibHDP flags are static and outlive earlier sessions; clearing isStopInstance here
        // means the final check can pass only through releaseSession.
        LibHDP.isStartInstance = true;
        LibHDP.isStopInstance = false;
        // The 640 by 360 set here is what onCreateMainSurface must report back, as the next
        // assertions check.
        state.setDisplayInfo(640, 360, 2.0);
        state.setUIListener(session);
        assertTrue(state.beginSession());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, session.started);
        assertEquals(640, session.surfaceWidth);
        assertEquals(360, session.surfaceHeight);

        state.setMainSurface(new Surface(new SurfaceTexture(0)));
        state.hdp_capture_screen(640, 360);
        // Shifting the ARGB pixel right by 24 leaves its alpha, so 0xFF means the capture wrote an
        // opaque pixel at (320, 180), the centre of the 640 by 360 frame.
        assertEquals(0xFF, state.get_cache_bitmap().getPixel(320, 180) >>> 24);

        state.releaseSession();
        assertTrue(LibHDP.isStopInstance);
    }
}
