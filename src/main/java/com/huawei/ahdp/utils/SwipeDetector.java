/*
 * Detects horizontal edge swipes from touch events and from mouse button or hover events,
 * reporting to a SwipeCallback. downRawX, swipeEnabled and edgeSwipeActive are static, so every
 * instance shares them. A swipe starts on a press within edgeWidth pixels of the left edge, or
 * anywhere while swipeEnabled is false. The release picks onSwipeOpen or onSwipeClose from the
 * distance and, for touch, the velocity, then sets swipeEnabled true after an open and false after
 * a close. Both entry points return false, leaving events unconsumed.
 */
package com.huawei.ahdp.utils;

import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public final class SwipeDetector
{
    public static float downRawX;      // initial x position when touching
    private float lastRawX;            // x position on release
    private float currentRawX;         // current x position while moving
    private float edgeWidth         = 50.0f; // width of the edge area that starts a swipe
    private int   swipeOffset       = 80; // offset used to drag panel
    /**
     * Compared at half its value using integer division: 400 and 401 both give 200 px.
     */
    private int   swipeThreshold    = 0; // threshold used to determine whether to autoClose or autoOpen
    public static boolean swipeEnabled = true; // whether or not swipe gestures are enabled
    public static boolean edgeSwipeActive = false; // whether or not we have begun handling the swipe
    private SwipeCallback swipeListener = null; // listener for open and close callback
    private VelocityTracker velocityTracker; // velocity tracker for touch event

    public SwipeDetector(SwipeCallback callback, int threshold)
    {
        this.swipeListener  = callback;
        this.swipeThreshold = threshold;
    }

    /**
     * Returns the magnitude of horizontal speed in pixels per second. It is called only from the
     * touch up path, where the tracker exists.
     */
    private int getVelocity()
    {
        velocityTracker.computeCurrentVelocity(1000); // compute velocity in pixels per second
        return Math.abs((int)velocityTracker.getXVelocity());
    }

    public boolean onHoverMotion(MotionEvent motion)
    {
        int buttonState = motion.getButtonState();
        if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0)
            return false;

        // getAction is not masked, so only these exact action codes match.
        switch (motion.getAction())
        {
            case MotionEvent.ACTION_HOVER_EXIT: {
                // From API 23 on, a hover exit is ignored; below that level it falls through and
                // is handled like a button press.
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
                    return false;
                }
            }
            // falls through
            case MotionEvent.ACTION_BUTTON_PRESS: {
                downRawX = motion.getRawX();
                if (!swipeEnabled || downRawX < edgeWidth)
                {
                    edgeSwipeActive = true;

                    if (swipeListener != null) {
                    }
                }
            }
            break;

            case MotionEvent.ACTION_HOVER_ENTER: {
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
                    return false;
                }
            }
            // falls through
            case MotionEvent.ACTION_BUTTON_RELEASE: {

                if (edgeSwipeActive && swipeListener != null) {
                    lastRawX = motion.getRawX();

                    // The swipe closes when the release is where the press was but beyond the
                    // edge, when it moved right more than 100 px, or when it moved left less than
                    // 100 px. So 20→150 and 300→250 close, while 300→150 and 20→20 open.
                    boolean swipeClose = lastRawX == downRawX && downRawX > edgeWidth
                                         || (lastRawX > downRawX && lastRawX - downRawX > 100)
                                         || (lastRawX < downRawX && downRawX - lastRawX < 100);

                    if (swipeClose) {
                        swipeListener.onSwipeClose();
                        swipeEnabled = false;
                    }
                    else {
                        swipeListener.onSwipeOpen();
                        swipeEnabled = true;
                    }
                    edgeSwipeActive = false;
                }
            }
            break;

            default:
                return false;
        }
        return false;
    }

    public boolean onTouch(MotionEvent motion)
    {
        // The tracker is obtained lazily and fed every event; it is released only when an active
        // swipe ends on ACTION_UP.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain(); // retrieve a new VelocityTracker object to watch the velocity of a motion

        velocityTracker.addMovement(motion);

        switch (motion.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downRawX = motion.getRawX();
                if (!swipeEnabled || downRawX < edgeWidth)
                {
                    edgeSwipeActive = true;

                    if (swipeListener != null) {
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                if (edgeSwipeActive) {
                    currentRawX = motion.getRawX();
                    // Distance is signed from the press: down at 10 and now at 130 gives 120, and
                    // leftward drags give negative values. The callback's return value is ignored.
                    int totalDistance = (int)(currentRawX - downRawX); // calculate distance moved

                    swipeEnabled = false;

                    if (swipeListener != null) {
                        swipeListener.onSwipeMove(totalDistance);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                if (edgeSwipeActive) {
                    lastRawX = motion.getRawX();

                    // On a rightward release, going past half the threshold or moving faster than
                    // 200 px/s calls onSwipeClose; otherwise onSwipeOpen is called. With threshold
                    // 400, moving from 10 to 250 covers 240 > 200, which closes.
                    if (lastRawX - downRawX > 0) // moved right?
                    {
                        boolean shouldAutoOpen = (lastRawX - downRawX > swipeThreshold / 2) // crossed halfway measure
                                                 || getVelocity() > 200; // have enough speed to auto open

                        if (shouldAutoOpen) {
                            if (swipeListener != null) {
                                swipeListener.onSwipeClose();
                                swipeEnabled = false;
                            }
                        }
                        else {
                            if (swipeListener != null) {
                                swipeListener.onSwipeOpen();
                                swipeEnabled = true;
                            }
                        }
                    }
                    else if (lastRawX - downRawX < 0) // moved left?
                    {
                        boolean shouldAutoClose = (downRawX - lastRawX + swipeOffset > swipeThreshold / 2) // crossed halfway measure
                                                  || getVelocity() > 200; // have enough speed to auto close

                        if (shouldAutoClose) {
                            if (swipeListener != null) {
                                swipeListener.onSwipeOpen();
                                swipeEnabled = true;
                            }
                        }
                        else {
                            if (swipeListener != null) {
                                swipeListener.onSwipeClose();
                                swipeEnabled = false;
                            }
                        }
                    }
                    // A release at the press position calls neither callback but still ends the
                    // swipe and frees the tracker.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    edgeSwipeActive = false;
                }
            }
            break;
        }
        return false;
    }
}
