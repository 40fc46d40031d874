package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * Detector callbacks; their return values become handleTouch's result.
 */
public abstract interface TwoFingerGestureListener
{
  public abstract boolean onGestureBegin();

  public abstract boolean onTap(MotionEvent paramMotionEvent);

  public abstract boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2);

  public abstract boolean onGestureEnd();
}
