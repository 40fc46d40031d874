/*
 * Hosts the remote screen and routes its input to the session. The surface lifecycle callbacks
 * hand the Surface to SessionState and notify inputCallback. The pan, tap, two-finger and
 * triple-tap listeners built in initDetectors reach the session only through inputCallback and do
 * nothing while it is null.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.GestureHandler;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.MultiTouchTracker;
import com.huawei.ahdp.utils.SwipeDetector;
import com.huawei.ahdp.utils.ThreeFingerGestureDetector;
import com.huawei.ahdp.utils.TouchTracker;
import com.huawei.ahdp.utils.TwoFingerGestureDetector;

/**
 * Surface for the remote screen. Its buffer stays width x height, it is laid out at that times scale, and
 * touches go either to the pointer tracker or to the gesture detectors.
 */
public final class SessionSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SessionActivity activity = null;

    private int surfaceWidth;

    private int surfaceHeight;

    private float scale = 1.0f;

    private boolean swipeEnabled = false;

    private GestureHandler gestureDetector = null;

    private TwoFingerGestureDetector scaleDetector = null;

    private ThreeFingerGestureDetector tapDetector = null;

    private TouchTracker panTracker = null;

    private MultiTouchTracker multiTouchTracker = null;

    private SwipeDetector swipeDetector = null;

    SessionInputCallback inputCallback = null;

    public SessionSurfaceView(Context context, SessionActivity act, int width, int height) {
        super(context);

        // RGBX_8888 is a 32-bit format whose fourth byte is ignored, so the surface is opaque.
        getHolder().setFormat(PixelFormat.RGBX_8888);
        getHolder().addCallback(this);

        activity = act;
        surfaceWidth = width;
        surfaceHeight = height;

        // The fixed size stops the buffer from following the view's measured size.
        getHolder().setFixedSize(surfaceWidth, surfaceHeight);
    }

    public final void cancelPointers() {
        if (null != multiTouchTracker) {
            // Cancels only in keyboard/mouse mode with the cursor visible, the only case where
            // multiTouchTracker receives events.
            if (activity.serverGestureEnabled && activity.serverGestureSupported) {
                multiTouchTracker.cancelAll();
            }
        }
    }

    public final void setScale(float newScale) {
        scale = newScale;

        // requestLayout makes onMeasure run again with the new factor.
        requestLayout();
    }

    public final void initDetectors(Context context) {
        gestureDetector = new GestureHandler(context, new SurfaceTouchListener(this), null, true);
        scaleDetector = new TwoFingerGestureDetector(context, null, new SurfaceGestureListener(this));
        tapDetector = new ThreeFingerGestureDetector(new SurfaceTripleTapListener(this));
        panTracker = new TouchTracker(new SurfacePanListener(this));
        multiTouchTracker = new MultiTouchTracker(new SurfacePointerListener(this));

        // The default display's pixel width is handed to the swipe detector.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        swipeDetector = new SwipeDetector(new SurfaceSwipeListener(this), width);
    }

    public final void handleScale(ScaleGestureDetector detector) {
        if (scaleDetector != null) {
            scaleDetector.setScaleDetector(detector);
        }
    }

    public final void setInputCallback(SessionInputCallback callback) {
        this.inputCallback = callback;
    }

    public final void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Touchscreen generic events are only logged; other sources feed the swipe detector when
        // swipe is on and the API level is at least 23.
        if (event.getSource() == InputDevice.SOURCE_TOUCHSCREEN) {
            Log.i("HdpSurfaceView", "SOURCE_TOUCHSCREEN return");
        } else {
            if ((swipeDetector != null) && swipeEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    swipeDetector.onHoverMotion(event);
                }
            }
        }

        // Always reports the event as unhandled, so it continues to other handlers.
        return false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call satisfies the measure contract; its result is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rounds the scaled size to the nearest pixel; e.g. width 1366 at scale 0.75 gives 1024.5
        // + 0.5, so 1025.
        setMeasuredDimension((int) ((surfaceWidth * scale) + 0.5f), (int) ((surfaceHeight * scale) + 0.5f));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Mouse touches are dropped and reported unhandled while gestureStartShow is 0; any other
        // value lets them through like other touches.
        if ((event.getSource() == InputDevice.SOURCE_MOUSE) && (activity.gestureStartShow == 0)) {
            Log.i("HdpSurfaceView", "SOURCE_MOUSE return");
        } else {
            // This branch always consumes the event, and multiTouchTracker is used without a null
            // check, so initDetectors must have run first.
            if (activity.serverGestureEnabled && activity.serverGestureSupported && !activity.mouseModeEnabled) {
                multiTouchTracker.onTouchEvent(event);

                if (swipeEnabled) {
                    this.swipeDetector.onTouch(event);
                }

                result = true;
            } else {
                // Before initDetectors has run, this branch does nothing and the event is reported
                // unhandled.
                if ((null != gestureDetector) && (null != scaleDetector) && (null != tapDetector)
                        && (null != panTracker) && (null != swipeDetector)) {
                    // The non-short-circuit | lets every detector see each event even when an
                    // earlier one consumes it.
                    result = gestureDetector.onTouchEvent(event) | scaleDetector.handleTouch(event)
                            | tapDetector.onTouchEvent(event);

                    if (swipeEnabled) {
                        result |= swipeDetector.onTouch(event);
                    }

                    // Relative pointer movement from the pan tracker applies only in mouse mode.
                    if (activity.mouseModeEnabled) {
                        result |= panTracker.onTouchEvent(event);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("HdpSurfaceView", "surfaceCreated");

        final Surface surface = holder.getSurface();
        // The Surface is passed to SessionState before the callback is told it is ready.
        SessionState.getInstance().setMainSurface(surface);

        if (null != inputCallback) {
            inputCallback.onSurfaceReady();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("HdpSurfaceView", "surfaceDestroyed");

        if (null != inputCallback) {
            // The capture uses the buffer size and runs before the surface is unset.
            if (inputCallback.needsScreenCapture()) {
                SessionState.getInstance().hdp_capture_screen(surfaceWidth, surfaceHeight);
            }
        }

        SessionState.getInstance().unsetMainSurface();
    }
}
