/*
 * Callbacks for one two-finger gesture: its start and its end, a tap, and a scroll that also
 * receives the event that began it.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * Detector callbacks; their return values become handleTouch's result.
 */
public abstract interface TwoFingerGestureListener
{
  public abstract boolean onGestureBegin();

  public abstract boolean onTap(MotionEvent event);

  public abstract boolean onScroll(MotionEvent downEvent, MotionEvent event);

  public abstract boolean onGestureEnd();
}
