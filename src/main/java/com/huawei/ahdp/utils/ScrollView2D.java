/*
 * Pans its only child in two directions with one finger. onInterceptTouchEvent watches each
 * gesture and takes it from the children once it moves past the touch slop. From then on,
 * onTouchEvent scrolls by each move and scrollTo clamps every position to the child. The mode
 * flags set from outside are checked on every event through canPan.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the session surface, which may be larger than the screen, and pans it both ways when one
 * finger drags across it. Panning stops while scrollEnabled is false (a long-press drag), in
 * trackpad mode (one finger moves the pointer instead), in cursor mode (touches go to the server)
 * and while a pinch runs.
 */
public final class ScrollView2D extends FrameLayout
{
    public boolean scrollEnabled = true;
    public boolean trackpadEnabled = false;
    private boolean pinchIdle = true;
    private boolean cursorMode = false;
    /**
     * While the soft keyboard is up the bottom padding, which covers the keyboard and key bar, can
     * be scrolled over too.
     */
    private boolean keyboardVisible = false;
    private boolean autoScroll = false;
    private boolean appMode = false;
    private MarkerInterface scrollListener = null;
    private int touchSlop;
    private boolean dragging = false;
    private float lastX;
    private float lastY;

    public ScrollView2D(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Moves shorter than this distance, in pixels for this display, stay taps and reach the
        // child.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void setScrollEnabled(boolean enabled)
    {
        scrollEnabled = enabled;
    }

    public final void setPinchIdle(boolean pinchIdle)
    {
        this.pinchIdle = pinchIdle;
    }

    public final void setCursorMode(boolean cursorMode)
    {
        this.cursorMode = cursorMode;
    }

    public final void setKeyboardVisible(boolean visible)
    {
        keyboardVisible = visible;
    }

    public final void setAutoScroll(boolean autoScroll)
    {
        this.autoScroll = autoScroll;
    }

    public final void setAppMode(boolean appMode)
    {
        this.appMode = appMode;
    }

    public final void setScrollListener(MarkerInterface listener)
    {
        scrollListener = listener;
    }

    private boolean canPan(MotionEvent event)
    {
        // A second finger stops panning at once, so a pinch is never read as a pan.
        return scrollEnabled && pinchIdle && !trackpadEnabled && !cursorMode && event.getPointerCount() == 1;
    }

    /**
     * Keeps the view inside its child: scrolling stops at the child's right and bottom edges.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        View child = getChildAt(0);
        int maxX = 0;
        int maxY = 0;
        if (child != null) {
            // Example: a child 3000 pixels wide in a view 1080 wide gives maxX 1920, so
            // scrollTo(2500, 0) stops at 1920 and negative values stop at 0. A child narrower than
            // the view gives 0.
            maxX = Math.max(0, child.getRight() - getWidth());
            // With the keyboard up, the bottom padding extends the range: child bottom 2000,
            // padding 600 and height 1500 give maxY 1100 instead of 500.
            maxY = Math.max(0, child.getBottom() + (keyboardVisible ? getPaddingBottom() : 0) - getHeight());
        }
        // View.scrollBy goes through this method, so panning is clamped the same way.
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!canPan(event)) {
            // Stopping mid-gesture drops the drag, so the children get the rest of the touches.
            dragging = false;
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press point is the reference for the slop test, and the children still receive
            // the down event.
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop)) {
            // Returning true takes the gesture from the child, which gets ACTION_CANCEL, and later
            // events go to onTouchEvent.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging && canPan(event)) {
            // The scroll moves opposite to the finger's delta, so the content follows the finger:
            // moving 30 pixels left raises scrollX by 30. The first step also covers the slop
            // distance, because lastX and lastY still hold the press point.
            scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        // Always consumes the event, so this view keeps getting the gesture even when no child
        // took the press.
        return true;
    }
}
