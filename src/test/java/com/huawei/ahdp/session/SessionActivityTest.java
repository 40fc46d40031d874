package com.huawei.ahdp.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.stubs.ShadowLibHDP;
import com.huawei.ahdp.utils.ActionButtonBuilder;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.GestureHandler;
import com.huawei.ahdp.utils.GravityLayoutParams;
import com.huawei.ahdp.utils.SimpleGestureListener;
import com.huawei.ahdp.utils.TimeoutTimer;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.WIInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import wistub.WiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * SessionActivity started as the desktop list starts it, after SessionState connected through the
 * engine stand-in; the engine's callbacks are fired as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionActivityTest.InputRecorder.class)
public class SessionActivityTest {

    /** The engine stand-in, also noting the input and control calls that reach it. */
    @Implements(LibHDP.class)
    public static class InputRecorder extends ShadowLibHDP {
        /**
         * Static, so it outlives each activity; startSession clears it before every test.
         */
        static final List<String> calls = new ArrayList<>();
        /** Off: the engine holds its answer to a reconnection, as while the user waits. */
        static boolean answerReconnect = true;
        /**
         * The instance whose reconnect was held back; 0 means none has been held yet.
         */
        static int heldReconnect = 0;

        @Implementation
        protected static void hdp_reconnect(int inst) {
            if (answerReconnect) {
                ShadowLibHDP.hdp_reconnect(inst);
            } else {
                // Held: nothing is reported, so the reconnect dialog stays up until the test
                // answers by calling this method again with answering on.
                heldReconnect = inst;
            }
        }

        @Implementation
        protected static void hdp_notifyMouseMessage(int inst, int x, int y, int button, int state, int type) {
            // The string is "mouse x,y button state type"; tests build the expected line in the
            // same order.
            calls.add("mouse " + x + "," + y + " " + button + " " + state + " " + type);
        }

        @Implementation
        protected static void hdp_notifykeyboardMessage(int inst, int code, int state) {
            calls.add("key " + code + " " + state);
        }

        @Implementation
        protected static void hdp_sendCtrlAltDel(int inst) {
            calls.add("ctrlaltdel");
        }

        @Implementation
        protected static void hdp_clipboardChanged(String text, int len) {
            calls.add("clipboard " + text);
        }

        @Implementation
        protected static boolean hdp_sendCameraList(int camera, String list) {
            calls.add("cameras " + camera + " " + list);
            // Reports the list as sent.
            return true;
        }

        @Implementation
        protected static void hdp_makeSpeechAction(int inst, short[] data, int a, int b, int action) {
            calls.add("speech " + action);
        }

        @Implementation
        protected static void hdp_setRailWindowActive(int inst, int window) {
            calls.add("active " + window);
        }
    }

    private ActivityController<SessionActivity> controller;
    private SessionActivity activity;

    @Before
    public void startSession() {
        Context context = RuntimeEnvironment.getApplication();
        // Recorder state is static and kept between tests, so it is reset before the session that
        // reads it starts.
        InputRecorder.calls.clear();
        InputRecorder.answerReconnect = true;
        InputRecorder.heldReconnect = 0;
        HDPSettings settings = HDPSettings.getInstance();
        // As MainActivity does on a first start.
        settings.initDefaultConfig(context);
        // Run in the background: Robolectric lists no running task, so ForegroundMonitor would end it.
        settings.setUserIntSetting(1, 1);
        // Saved, not only set, so the activity sees the values when it loads its settings.
        settings.saveSettings(context);
        // Held in advance so the camera and microphone paths run without a permission screen; the
        // microphone test expects the request to report TRUE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The activity expects SessionState already connected, as the desktop list leaves it;
        // idling delivers the connect result.
        assertTrue(SessionState.getInstance().startConnect("127.0.0.1"));
        idle();
        Intent intent = new Intent(context, SessionActivity.class)
                .putExtra("serverurl", "https://127.0.0.1:8443").putExtra("isEmergencyLogin", false);
        controller = Robolectric.buildActivity(SessionActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void endSession() throws InterruptedException {
        // Taking the activity down to destroy starts the session's release.
        controller.pause().stop().destroy();
        // The release runs on its own thread; the next test's session must not meet it.
        await(() -> LibHDP.isStopInstance && LibHDP.isCloseDone);
        // The app-session flag is static in LibHDP, so it is cleared for tests that expect a
        // desktop session.
        LibHDP.setSessionTypeApp(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds; the final assertTrue fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Calls LibHDP's callback as the engine does. */
    private static Object engine(String callback, Object... args) throws Exception {
        // Picks the first declared method with that name and argument count and calls it
        // statically with a null receiver; boxed Integer and Double arguments unwrap to int and
        // double parameters.
        for (Method method : LibHDP.class.getDeclaredMethods()) {
            if (method.getName().equals(callback) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(callback);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the current uptime rather than 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean dialogSays(int message) {
        // No dialog or a dialog without a message counts as false, since await calls this before
        // any dialog may exist.
        return dialog() != null && shadowOf(dialog()).getMessage() != null
                && activity.getString(message).equals(shadowOf(dialog()).getMessage().toString());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the work the click posts has run before the caller checks its effect.
        idle();
    }

    /** Taps the floating ball, which opens its menu, and clicks the menu's button. */
    private void menuButton(int id) {
        // A short down and up at (5, 5) inside the ball is a tap, which opens the menu.
        touch(activity.floatingMenuAnchor, MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.floatingMenuAnchor, MotionEvent.ACTION_UP, 5, 5);
        idle();
        assertTrue(activity.floatingMenu.isOpen());
        activity.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    /** The engine draws its frame on the surface once the surface is created. */
    private void assertFrameShown() {
        // The surface callback is called directly, then an 8-row frame as wide as the session's
        // resolution is captured; an alpha of 0xFF at (0, 0) shows it was drawn.
        activity.surfaceView.surfaceCreated(activity.surfaceView.getHolder());
        SessionState.getInstance().hdp_capture_screen(activity.resolutionWidth, 8);
        assertEquals(0xFF, SessionState.getInstance().get_cache_bitmap().getPixel(0, 0) >>> 24);
    }

    /** Frame, Ctrl+Alt+Del, reconnect after a drop, and disconnect after its confirmation. */
    @Test
    public void sessionShowsTheFrameReconnectsAndDisconnects() throws Exception {
        assertFrameShown();

        // Button id 7 in the extend key bar sends Ctrl+Alt+Del.
        activity.extendKeyBar.findViewById(7).performClick();
        assertTrue(InputRecorder.calls.contains("ctrlaltdel"));

        // Kept to prove below that the reconnect built a new surface view.
        View surface = activity.surfaceView;
        // Code -7 here leads to a reconnect; the log-off test closes with 0 and the session ends
        // instead.
        engine("onClose", 1, -7);
        // The release task reconnects on its own thread; the engine then reports the connection,
        // which closes the reconnect dialog and starts the session again on a new surface.
        await(() -> dialogSays(R.string.reconnecting_msg) && shadowOf(dialog()).hasBeenDismissed()
                && LibHDP.isStartInstance && activity.surfaceView != null && activity.surfaceView != surface);
        assertFrameShown();

        // Menu button 3626 asks for confirmation in a desktop session; in the app session of the
        // log-off test the same button offers a list.
        menuButton(3626);
        assertTrue(dialogSays(R.string.logout_confirm_msg));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Finishing leaves the release on its own thread, so the stop flag is awaited.
        await(() -> LibHDP.isStopInstance);
    }

    /** Log off in an app session logs the user's app session off at the WI server. */
    @Test
    public void logOffEndsTheAppSessionAtTheWiServer() throws Exception {
        WiServer server = new WiServer(new File("stubs/wi-data.json"));
        // Port 0 lets the system choose a free port, read back through getPort.
        server.start(0);
        try {
            String url = "https://127.0.0.1:" + server.getPort();
            Context context = RuntimeEnvironment.getApplication();
            WccCrypter.initBusinessKey(context.getFilesDir().getAbsolutePath());
            SSLSocketFactoryEx.setWarningListener(tag -> { });
            // Logs alice in at the stub so the app list and app logon below act for her account.
            WIInterface.login(context, url, null, "alice", "alice-pass", null, "mac-1", null, "android",
                    AppState.pendingPosition, false);
            // The app list logs the app on, then hands the session what LocalWIActivity.startSessionActivity does.
            AppModel writer = WIInterface.getAppList(url, context).getAppInfos().get(0);
            WIInterface.appLogon(url, writer, "alice", null, "alice-pass", context, "mac-1", "phone", "127.0.0.1",
                    "1.0", "android", null, AppState.pendingPosition);
            // Exactly one open session exists after the app logon; it is the one log off must end.
            assertEquals(1, WIInterface.getSessioinInfo(url, "alice", null, context, AppState.pendingPosition)
                    .getSessionInfoList().size());
            // Gives LibHDP the app list setting, the account and the WI url that the session's
            // log-off needs.
            LibHDP.setAllAppList(context, null, true, false, "alice", null, "alice-pass", url);

            menuButton(3626);
            // Item 1 of the menu's list is the log off.
            shadowOf(dialog()).clickOnItem(1);
            // logoffSession leaves its request running, so the stand-in's open sessions are read here.
            Field sessions = WiServer.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            await(() -> {
                // The stub's request threads change this list, so it is read under the server's
                // lock.
                synchronized (server) {
                    try {
                        return ((List<?>) sessions.get(server)).isEmpty();
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            });
            // The remote server then ends the logged-off session, and the engine reports it.
            engine("onClose", 1, 0);
            // Idles so the close callback's posted work finishes the activity.
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** Cancel on the reconnect dialog gives up the reconnection and closes the session. */
    @Test
    public void cancellingTheReconnectEndsTheSession() throws Exception {
        // The engine will hold its answer, keeping the reconnect dialog on screen.
        InputRecorder.answerReconnect = false;
        engine("onClose", 1, -2);
        // Both must hold before cancelling: the reconnect reached the engine and the dialog asks
        // the user to wait.
        await(() -> InputRecorder.heldReconnect != 0 && dialogSays(R.string.reconnecting_msg));
        // Cancel finishes the activity at once, while the reconnect is still pending in the
        // engine.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // The engine's late answer then finds the reconnection cancelled and frees the session.
        InputRecorder.answerReconnect = true;
        InputRecorder.hdp_reconnect(InputRecorder.heldReconnect);
        await(() -> LibHDP.isStopInstance && LibHDP.isCloseDone);
    }

    /** Tap, hardware key, typed text, extend key, floating menu and mouse mode. */
    @Test
    public void inputReachesTheEngine() {
        // Remote coordinates are view coordinates divided by this scale and rounded by adding 0.5
        // before truncation; at a scale of 2.0, (100, 60) becomes 50,30.
        float scale = activity.currentScale;
        touch(activity.surfaceView, MotionEvent.ACTION_DOWN, 100, 60);
        touch(activity.surfaceView, MotionEvent.ACTION_UP, 100, 60);
        // Advances the main looper's clock by 400 ms so delayed tap handling has run before the
        // calls are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String at = " " + (int) (100 / scale + 0.5f) + "," + (int) (60 / scale + 0.5f) + " ";
        // The tap reaches the engine as button 1 with state 0 and type 0.
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("mouse" + at + "1 0 0"));

        InputRecorder.calls.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        // The Android key code for B is translated; the engine receives 66 with state 5.
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("key 66 5"));

        InputRecorder.calls.clear();
        // Typed as an input method does.
        activity.editText.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("key 67 5"));

        InputRecorder.calls.clear();
        // Extend key id 3 sends the engine key 162.
        activity.extendKeyBar.findViewById(3).performClick();
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("key 162 5"));

        // The cursor button of the floating menu turns on mouse mode.
        menuButton(3624);
        assertTrue(activity.mouseModeEnabled);
        // Mouse mode also turns on the scroll view's trackpad and shows the pointer view.
        assertTrue(activity.scrollView.trackpadEnabled);
        assertEquals(View.VISIBLE, activity.pointerView.getVisibility());
    }

    /** Moves that stay inside the touch slop scroll by each step, not again by the whole way from the down. */
    @Test
    public void smallMovesInsideTheTouchSlopScrollByEachStep() {
        List<Float> scrolls = new ArrayList<>();
        // The listener only records the x distance of each scroll it is given.
        GestureHandler gestures = new GestureHandler(activity, new SimpleGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e, float dx, float dy) {
                return scrolls.add(dx);
            }
        }, null, true);
        gestures.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 60, 0));
        gestures.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 101, 60, 0));
        gestures.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 102, 60, 0));
        // Each move is 1 pixel, inside the touch slop, and each scroll reports the last position
        // minus the new one, -1 twice; reckoning from the down would give -2 the second time.
        assertEquals(Arrays.asList(-1f, -1f), scrolls);
    }

    /** The floating button takes the gravity and the anchor's layout it is built with. */
    @Test
    public void floatingButtonKeepsTheGravityAndAnchorLayoutItIsGiven() {
        assertEquals(Gravity.TOP | Gravity.LEFT, new GravityLayoutParams(10, 10, Gravity.TOP | Gravity.LEFT).gravity);
        View anchor = new View(activity);
        GravityLayoutParams anchorParams = new GravityLayoutParams(20, 20, Gravity.CENTER);
        // assertSame checks that the anchor keeps the very params object it was given, not a copy
        // with the same values.
        new ActionButtonBuilder(activity, 600).setAnchor(anchor, anchorParams).build();
        assertSame(anchorParams, anchor.getLayoutParams());
    }

    /** A repeating timer started again ticks no more once stopped. */
    @Test
    public void restartedRepeatingTimerStopsWithStop() throws Exception {
        List<Integer> ticks = new ArrayList<>();
        TimeoutTimer timer = new TimeoutTimer(ticks::add, 100, 3);
        timer.start(true);
        // Starting twice before one stop is the case the test guards: neither run may keep
        // ticking.
        timer.start(true);
        timer.stop();
        // Half a second, then an idle, gives any tick that was still scheduled time to arrive on
        // the main looper.
        Thread.sleep(500);
        idle();
        assertEquals(Arrays.asList(), ticks);
    }

    /** The middle button of an attached mouse reaches the engine as button 4. */
    @Test
    public void middleMouseButtonReachesTheEngine() throws Exception {
        InputManager inputs = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        // A mouse with device id 5 is added before the session starts, so it is seen when the
        // session looks for one.
        shadowOf(inputs).addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("mouse")
                .setSources(InputDevice.SOURCE_MOUSE).build());
        // Plugged in while a session runs; the next session finds it as it starts.
        endSession();
        startSession();
        // Stopped, the session has no 30 ms hover timer to clear the pointer position between
        // the listener's setting and reading it.
        controller.pause().stop();
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 100;
        coords.y = 60;
        long now = SystemClock.uptimeMillis();
        activity.srFrame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords}, 0,
                MotionEvent.BUTTON_TERTIARY, 1, 1, 5, 0, InputDevice.SOURCE_MOUSE, 0));
        // The same rounding as the tap in inputReachesTheEngine; the middle button reaches the
        // engine as button 4.
        String at = " " + (int) (100 / activity.currentScale + 0.5f) + "," + (int) (60 / activity.currentScale + 0.5f) + " ";
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("mouse" + at + "4 0 0"));
    }

    /** Clipboard both ways, the camera list under the front id, microphone and speech. */
    @Test
    public void clipboardCameraAndMicrophone() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Setting the local clipboard reaches the engine through the session's clipboard listener.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "local"));
        assertTrue(InputRecorder.calls.contains("clipboard local"));
        // Clipboard text from the engine becomes the device's primary clip.
        LibHDP.setClipboardMsg("remote".getBytes(StandardCharsets.UTF_8));
        assertEquals("remote", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 keeps CameraInfo's default facing, which is back, and camera 1 is front, so the
        // list must be sent under the front id 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        engine("onEnumCameraList", 1);
        idle();
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.stream().anyMatch(c -> c.startsWith("cameras 1 DeviceIndex=1;")));

        // RECORD_AUDIO was granted in startSession, so the engine's request is answered TRUE.
        assertEquals(Boolean.TRUE, engine("onAudioRecordPermissionRequest"));
        // A speech capability of 1 makes the speech key, id -3 in the extend key bar, visible.
        engine("onServerSpeechCapbility", 1, 1);
        idle();
        View speech = activity.extendKeyBar.findViewById(-3);
        assertEquals(View.VISIBLE, speech.getVisibility());
        touch(speech, MotionEvent.ACTION_DOWN, 1, 1);
        // Pressing the speech key sends action 1, and releasing it action 2.
        assertTrue(InputRecorder.calls.contains("speech 1"));
        touch(speech, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(InputRecorder.calls.toString(), InputRecorder.calls.contains("speech 2"));
    }

    /** A closed session sends the local clipboard no more, and the next session sends it once. */
    @Test
    public void clipboardGoesToTheOpenSessionOnly() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the session ends, a local clipboard change must not reach the engine.
        endSession();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "closed"));
        assertFalse(InputRecorder.calls.contains("clipboard closed"));
        startSession();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "again"));
        // A count of exactly 1 fails if the ended session's listener still sends the clip as well.
        assertEquals(1, InputRecorder.calls.stream().filter("clipboard again"::equals).count());
    }

    /** Running apps and switching, resolution change, water mark and latency. */
    @Test
    public void appsResolutionWaterMarkAndLatency() throws Exception {
        // Marks an app session; endSession clears the flag.
        LibHDP.setSessionTypeApp(true);
        SessionState.getInstance().startRailApp("Notepad");
        // The running-app list fills after posted work runs, so it is awaited rather than read at
        // once.
        await(() -> activity.appWindowList.size() == 1);
        assertEquals("Notepad", activity.appWindowList.get(0).getAppModel().getName());
        // Clicking group 0, child 0 activates remote window 1.
        activity.onChildClick(null, null, 0, 0, 0);
        assertTrue(InputRecorder.calls.contains("active 1"));

        // Settings 4 and 5 are saved before the settings screen returns; 4 is read back as
        // resolutionWidth 1024.
        HDPSettings.getInstance().setUserIntSetting(4, 1024);
        HDPSettings.getInstance().setUserIntSetting(5, 768);
        HDPSettings.getInstance().saveSettings(activity);
        View surface = activity.surfaceView;
        // Menu button 3622 opens the settings screen; its RESULT_OK applies the new resolution and
        // builds a new surface view.
        menuButton(3622);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(1024, activity.resolutionWidth);
        assertNotSame(surface, activity.surfaceView);

        engine("onCreateLayerWaterMask");
        idle();
        FrameLayout marks = activity.findViewById(R.id.watermaskview);
        assertTrue(marks.getChildAt(0) instanceof WaterMaskView);
        // Water marks need the layer created above; one text mask raises waterMaskCount to 1.
        engine("onAddTextWaterMask", 1, 100, 100, 40, 0xFF0000FF, 0.0, "mark".getBytes(StandardCharsets.UTF_8));
        idle();
        assertEquals(1, activity.waterMaskCount);

        engine("onNetStatusChange", 20);
        idle();
        TextView latency = activity.floatingBackground.findViewById(R.id.float_center_text);
        // A latency of 20 is shown as "20ms", a line break and the excellent label.
        assertEquals("20ms\r\n" + activity.getString(R.string.net_excellent), latency.getText().toString());
    }

    /** A water mark at the view's left edge keeps its margin of 5 remote pixels, scaled to the view. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waterMaskAtTheEdgeKeepsItsScaledMargin() throws Exception {
        // A 400 by 300 remote screen; restarting the session applies it.
        HDPSettings.getInstance().setUserIntSetting(4, 400);
        HDPSettings.getInstance().setUserIntSetting(5, 300);
        HDPSettings.getInstance().saveSettings(activity);
        endSession();
        startSession();
        engine("onCreateLayerWaterMask");
        idle();
        // A text mask at x 0 on the left edge, where the margin must still push it inside.
        engine("onAddTextWaterMask", 1, 0, 100, 40, 0xFF0000FF, 0.0, "mark".getBytes(StandardCharsets.UTF_8));
        idle();
        // The view is 320 pixels wide and the remote screen 400, so 5 remote pixels are 4 view pixels.
        assertEquals(4, drawnMaskGap());
        // The engine moves the mask back to the edge.
        engine("onUpdateWaterMaskData", 0, 0, 100, 40, 0xFF0000FF, 0.0, "mark".getBytes(StandardCharsets.UTF_8));
        idle();
        assertEquals(4, drawnMaskGap());
    }

    /** Draws the water marks and gives the gap between the view's left edge and the first mask's text. */
    @SuppressWarnings("unchecked")
    private int drawnMaskGap() throws Exception {
        WaterMaskView view = activity.waterMaskView;
        // NATIVE graphics mode lets drawing measure the text for real; the canvas is 320 wide like
        // the view.
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        Field masks = WaterMaskView.class.getDeclaredField("masks");
        masks.setAccessible(true);
        Field text = WaterMaskView.class.getDeclaredField("textBounds");
        text.setAccessible(true);
        // The mask's x minus half the measured text width is the text's left edge, which is the
        // gap to the view's edge.
        return ((Map<Integer, WaterMaskData>) masks.get(view)).get(0).x - ((Rect) text.get(view)).width() / 2;
    }
}
