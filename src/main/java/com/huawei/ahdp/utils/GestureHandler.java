/*
 * Turns a stream of MotionEvents into tap, double-tap, long-press and scroll callbacks on a
 * listener that must be a SimpleGestureListener. onTouchEvent keeps the current down event, the
 * previous up event and several press flags, and posts delayed SHOW_PRESS, LONG_PRESS and TAP
 * messages on a GestureMessageHandler. That handler reads and sets this object's package-private
 * fields, so the two classes share the gesture state. A down re-arms the timers, while movement
 * beyond the touch slop or a second pointer cancels them; every up reports onSingleTapUp.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class GestureHandler
{
    /**
     * Thresholds are computed in pixels and stored squared, so later checks compare squared
     * distances without taking a square root.
     */
    public GestureHandler( Context context, GestureListener gestureListener, Handler handler, boolean flag )
    {
        // default double-tap slop when no context is given
        int doubleTapSlop = 100;
        // With TAP_TIMEOUT at 100, show press is due 100 ms after the down and long press 200 ms
        // after it.
        LONGPRESS_TIMEOUT = 100;
        this.handler = new GestureMessageHandler( this );
        listener = gestureListener;
        // The cast runs before the null check. A null listener passes the cast and is caught
        // below, while any other GestureListener type throws ClassCastException here.
        doubleTapListener = (SimpleGestureListener)gestureListener;

        if ( listener == null )
            throw new NullPointerException( "OnGestureListener must not be null" );

        longPressEnabled = true;
        ignoreMultiTouch = true;

        int touchSlop;
        int doubleTapMove;

        // Without a context the unscaled touch slop is used, the double-tap move radius is two
        // pixels wider, and the double-tap slop stays at 100.
        if ( context == null )
        {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapMove = touchSlop + 2;
        }
        else
        {
            float density = context.getResources().getDisplayMetrics().density;
            ViewConfiguration configuration = ViewConfiguration.get( context );
            touchSlop = configuration.getScaledTouchSlop();
            // This converts 18 dp to pixels with rounding: at density 2.0, (int)(36.5) gives 36.
            doubleTapMove = (int)( 18F * density + 0.5F );
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
        }

        // For example, a touch slop of 8 is stored as 64, so a move of (5, 6) gives 61 and still
        // counts as a press.
        TOUCH_SLOP_SQUARE = touchSlop * touchSlop;
        DOUBLETAP_MOVE = doubleTapMove * doubleTapMove;
        DOUBLE_TAP_SLOP_SQUARE = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Cancels every pending timer and clears the press, double-tap and long-press flags without
     * firing any callback.
     */
    private void resetState()
    {
        handler.removeMessages( SHOW_PRESS );
        handler.removeMessages( LONG_PRESS );
        handler.removeMessages( TAP );
        stillPressed = false;
        inDoubleTap = false;
        isDown = false;

        if ( isLongPressed )
            isLongPressed = false;
    }

    public final boolean onTouchEvent( MotionEvent motionEvent )
    {
        int action = motionEvent.getAction();
        float y = motionEvent.getY();
        float x = motionEvent.getX();

        switch ( action & MotionEvent.ACTION_MASK )
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
        {
            boolean flags = false;
            if ( doubleTapListener != null )
            {
                // TAP is posted with a 200 ms delay on each down. A pending TAP therefore means
                // the previous down was under 200 ms ago and was not cancelled by movement or a
                // long press.
                boolean tapPending = handler.hasMessages( TAP );

                if ( tapPending )
                    handler.removeMessages( TAP );

                if ( currentDownEvent != null && previousUpEvent != null && tapPending )
                {
                    boolean isDoubleTap;

                    // The gap from the previous up to this down must also be at most 200 ms, and
                    // the first tap must not have moved beyond DOUBLETAP_MOVE.
                    if ( isDoubleTapCandidate &&
                        motionEvent.getEventTime() - previousUpEvent.getEventTime() <= 200L )
                    {
                        int deltaX;
                        int deltaY;

                        deltaX = (int)currentDownEvent.getX() - (int)motionEvent.getX();
                        deltaY = (int)currentDownEvent.getY() - (int)motionEvent.getY();
                        // The distance is measured between the first and second down positions.
                        // With the default slop of 100 (10000 squared), deltas of 30 and 40 give
                        // 2500, which counts as a double tap.
                        isDoubleTap = deltaX * deltaX + deltaY * deltaY < DOUBLE_TAP_SLOP_SQUARE;
                    }
                    else
                    {
                        isDoubleTap = false;
                    }

                    if ( isDoubleTap )
                    {
                        inDoubleTap = true;
                        // The listener receives the first tap's down event, not this one.
                        flags = doubleTapListener.onDoubleTap( currentDownEvent );
                    }
                    else
                    {
                        // This is not a double tap, so this down opens its own 200 ms tap window.
                        handler.sendEmptyMessageDelayed( TAP, 200L );
                        flags = false;
                    }
                }
                else
                {
                    handler.sendEmptyMessageDelayed( TAP, 200L );
                    flags = false;
                }
            }

            lastMotionX = x;
            lastMotionY = y;

            // The stored copy is recycled before it is replaced; obtain makes an independent copy
            // because the framework reuses the event it passes in.
            if ( currentDownEvent != null )
                currentDownEvent.recycle();

            currentDownEvent = MotionEvent.obtain( motionEvent );
            stillPressed = true;
            isDoubleTapCandidate = true;
            isDown = true;
            isLongPressed = false;
            if ( longPressEnabled )
            {
                handler.removeMessages( LONG_PRESS );
                // Both timers count from the event's down time, not from the moment this code
                // runs.
                handler.sendEmptyMessageAtTime( LONG_PRESS, currentDownEvent.getDownTime() +
                    (long)TAP_TIMEOUT + (long)LONGPRESS_TIMEOUT );
            }

            handler.sendEmptyMessageAtTime( SHOW_PRESS, currentDownEvent.getDownTime() +
                (long)TAP_TIMEOUT );

            // The result is true if either consumeDown or onDoubleTap returned true.
            flags |= listener.consumeDown();
            return flags;
        }

        case MotionEvent.ACTION_UP:
        {
            isDown = false;
            MotionEvent upEvent = MotionEvent.obtain( motionEvent );
            boolean flags;

            // The up that ends a double tap confirms no single tap.
            if ( inDoubleTap )
                flags = false;
            else if ( isLongPressed )
            {
                handler.removeMessages( TAP );
                listener.onShowPress( motionEvent );
                isLongPressed = false;
                flags = false;
            }
            else if ( stillPressed )
                flags = listener.onSingleTapConfirmed( currentDownEvent );
            else
                flags = false;

            if ( previousUpEvent != null )
                previousUpEvent.recycle();

            previousUpEvent = upEvent;

            inDoubleTap = false;
            handler.removeMessages( SHOW_PRESS );
            handler.removeMessages( LONG_PRESS );
            // onSingleTapUp runs on every up, whichever branch was taken above.
            flags |= listener.onSingleTapUp( motionEvent );
            return flags;
        }

        case MotionEvent.ACTION_CANCEL:
            resetState();
            break;

        case MotionEvent.ACTION_MOVE:
            boolean flags = false;
            // Only single-pointer moves are handled, because the constructor sets ignoreMultiTouch
            // to true.
            if ( !ignoreMultiTouch || motionEvent.getPointerCount() <= 1 )
            {
                // Distances are the previous position minus the current one, so they are positive
                // when the finger moves left or up.
                float distanceX = lastMotionX - x;
                float distanceY = lastMotionY - y;

                if ( !inDoubleTap )
                {
                    if ( stillPressed )
                    {
                        int deltaX = (int)( x - currentDownEvent.getX() );
                        int deltaY = (int)( y - currentDownEvent.getY() );
                        int distanceSquare = deltaX * deltaX + deltaY * deltaY;
                        // Leaving the slop ends the press: tap, show press and long press are all
                        // cancelled, and later moves take the branch below.
                        if ( distanceSquare > TOUCH_SLOP_SQUARE )
                        {
                            stillPressed = false;
                            handler.removeMessages( TAP );
                            handler.removeMessages( SHOW_PRESS );
                            handler.removeMessages( LONG_PRESS );
                        }
                        if ( distanceSquare > DOUBLETAP_MOVE )
                            isDoubleTapCandidate = false;
                        flags = listener.onScroll( motionEvent, distanceX, distanceY );
                        lastMotionX = x;
                        lastMotionY = y;
                    }
                    else if ( Math.abs( distanceX ) >= 1.0F || Math.abs( distanceY ) >= 1.0F )
                    {
                        flags = listener.onScroll( motionEvent, distanceX, distanceY );
                        lastMotionX = x;
                        lastMotionY = y;
                    }
                }
            }
            return flags;

        case MotionEvent.ACTION_POINTER_DOWN:
            if ( !ignoreMultiTouch )
                return false;
            // A second finger down cancels all tap state.
            resetState();
            break;

        case MotionEvent.ACTION_POINTER_UP:
            if ( ignoreMultiTouch && motionEvent.getPointerCount() == 2 )
            {
                // continue tracking from the pointer that stays down
                int remainingIndex = 1;
                // If the lifting pointer's index is not 0, the remaining pointer is index 0,
                // otherwise it is index 1. This keeps the next scroll distance from jumping to the
                // other finger.
                if ( ( ( action & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ) != 0 )
                    remainingIndex = 0;
                lastMotionX = motionEvent.getX( remainingIndex );
                lastMotionY = motionEvent.getY( remainingIndex );
            }
            return false;
        }

        return false;
    }

    final Handler handler;
    final GestureListener listener;
    SimpleGestureListener doubleTapListener;
    /**
     * True from a down until movement leaves the touch slop or the state resets.
     */
    boolean stillPressed;

    private boolean longPressEnabled;
    private boolean ignoreMultiTouch;
    MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    /**
     * Cleared when a move exceeds DOUBLETAP_MOVE, and checked on the next down.
     */
    boolean isDoubleTapCandidate;

    private boolean inDoubleTap;
    private float lastMotionY;
    private float lastMotionX;
    /**
     * Set when LONG_PRESS fires, then read and cleared on the up.
     */
    boolean isLongPressed;
    private int TOUCH_SLOP_SQUARE;
    private int DOUBLETAP_MOVE;
    private int DOUBLE_TAP_SLOP_SQUARE;

    static final int SHOW_PRESS   = 1;
    static final int LONG_PRESS   = 2;
    static final int TAP          = 3;
    private static final int TAP_TIMEOUT  = 100;

    private int LONGPRESS_TIMEOUT;
    boolean   isDown;
}
