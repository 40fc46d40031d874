package com.huawei.ahdp.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native remote-desktop engine behind LibHDP's natives (the libraries that
 * SessionState loads), as a Robolectric shadow registered in robolectric.properties. It keeps
 * sessions by handle and answers through LibHDP's own callbacks, posted to the main looper as the
 * engine's thread would fire them: connect reports onConnection, start reports onStart and then
 * onCreateMainSurface at the display size, a resolution change gives a new surface, a stop
 * releases the main surface, and the running-app list holds the windows of the apps started. A
 * surface gets a plain frame, which hdp_getCacheBitmap copies. Input and the other natives are
 * accepted and do nothing (Robolectric turns unshadowed natives of instrumented classes into
 * no-ops).
 */
@Implements(LibHDP.class)
public class ShadowLibHDP {

    private static final int FRAME_COLOR = 0xFF1E5A96;

    /** One engine session. */
    private static class Session {
        int width;
        int height;
        Bitmap frame;
        final List<String> windows = new ArrayList<>();
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int lastHandle = 0;
    /** Kept across handles, since hdp_reconnect on a new handle gets no connection info. */
    private static String connectionInfo = null;
    private static HDPSettings.NativeSettings settings = null;

    @Implementation
    protected static int hdp_new(boolean data) {
        sessions.put(++lastHandle, new Session());
        return lastHandle;
    }

    @Implementation
    protected static void hdp_free(int inst) {
        sessions.remove(inst);
    }

    /** Ends the handle's frame and windows and releases its main surface, as an engine does on stop. */
    @Implementation
    protected static void hdp_stop(int inst) {
        Session session = sessions.get(inst);
        if (session != null) {
            session.frame = null;
            session.windows.clear();
            fire("onReleaseMainSurface", inst);
        }
    }

    @Implementation
    protected static void hdp_setHdpSettings(HDPSettings.NativeSettings nCnfg) {
        settings = nCnfg;
    }

    @Implementation
    protected static void hdp_set_connection_info(int inst, int len, String hdp_string) {
        connectionInfo = hdp_string.substring(0, len);
    }

    @Implementation
    protected static void hdp_set_connection_info(int inst, String ip, String userName, String pwd, String domain) {
        connectionInfo = ip;
    }

    /** Succeeds (0) for a known handle once connection info naming a server was given. */
    @Implementation
    protected static void hdp_connect(int inst) {
        boolean ok = sessions.containsKey(inst) && settings != null
                && connectionInfo != null && !connectionInfo.isEmpty();
        fire("onConnection", inst, ok ? LibHDP.hdp_success : LibHDP.hdp_fail);
    }

    @Implementation
    protected static void hdp_reconnect(int inst) {
        hdp_connect(inst);
    }

    @Implementation
    protected static void hdp_set_display_info(int inst, int width, int hight, double dpi) {
        Session session = sessions.get(inst);
        if (session != null) {
            session.width = width;
            session.height = hight;
        }
    }

    /** Reports onStart, then a main surface at the display size; a failure code without a size. */
    @Implementation
    protected static void hdp_start(int inst) {
        Session session = sessions.get(inst);
        if (session == null || session.width <= 0 || session.height <= 0) {
            fire("onStart", inst, LibHDP.hdp_fail);
            return;
        }
        fire("onStart", inst, LibHDP.hdp_success);
        fire("onCreateMainSurface", inst, session.width, session.height);
    }

    @Implementation
    protected static boolean hdp_change_resolution(int inst, int width, int hight) {
        Session session = sessions.get(inst);
        if (session == null || width <= 0 || hight <= 0) {
            return false;
        }
        session.width = width;
        session.height = hight;
        session.frame = null;
        fire("onReleaseMainSurface", inst);
        fire("onCreateMainSurface", inst, width, hight);
        return true;
    }

    /** Draws a plain frame of the session's size and shows it on the surface. */
    @Implementation
    protected static void hdp_setMainSurface(int inst, Surface surface) {
        Session session = sessions.get(inst);
        if (session == null || session.width <= 0 || session.height <= 0) {
            return;
        }
        session.frame = Bitmap.createBitmap(session.width, session.height, Bitmap.Config.ARGB_8888);
        session.frame.eraseColor(FRAME_COLOR);
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(session.frame, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // A surface that cannot be locked still leaves the frame for hdp_getCacheBitmap.
        }
    }

    /** Copies the frame into the part of bitmap that both cover. */
    @Implementation
    protected static void hdp_getCacheBitmap(int inst, Bitmap bitmap) {
        Session session = sessions.get(inst);
        if (session == null || session.frame == null) {
            return;
        }
        int w = Math.min(bitmap.getWidth(), session.frame.getWidth());
        int h = Math.min(bitmap.getHeight(), session.frame.getHeight());
        int[] pixels = new int[w * h];
        session.frame.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The ticket opens a window named after it; the engine then tells that the list changed. */
    @Implementation
    protected static void hdp_startRailApp(int inst, String appId) {
        Session session = sessions.get(inst);
        if (session != null) {
            session.windows.add(appId);
            fire("onUpdateAppListEvnet", 0);
        }
    }

    /** Clear marker (1), one entry per window (name, window id = position + 1), end marker (2). */
    @Implementation
    protected static void hdp_getRunningAppList(int inst) {
        Session session = sessions.get(inst);
        if (session == null) {
            return;
        }
        fire("onSetRunningAppList", null, 0, 0, 0, 1, null, null);
        for (int i = 0; i < session.windows.size(); i++) {
            byte[] name = session.windows.get(i).getBytes(StandardCharsets.UTF_8);
            fire("onSetRunningAppList", name, name.length, i + 1, 0, 0, null, null);
        }
        fire("onSetRunningAppList", null, 0, 0, 0, 2, null, null);
    }

    /** Calls the private static LibHDP callback of that name on the main looper. */
    private static void fire(String callback, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Method method : LibHDP.class.getDeclaredMethods()) {
                if (method.getName().equals(callback)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(null, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
