package com.huawei.ahdp.utils;

import android.view.MotionEvent;

/**
 * Fires when a third finger lands within 100 ms of the first down and the last finger lifts within
 * 1000 ms of that down.
 */
public final class ThreeFingerGestureDetector
{
  private MotionEvent downEvent = null;
  private MotionEvent threeFingerEvent = null;
  private int state = 0;

  private GestureCallback callback = null;

  public ThreeFingerGestureDetector(GestureCallback paramGestureCallback)
  {
    this.callback = paramGestureCallback;
  }

  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool1 = true;
    boolean bool2 = false;
    int i = paramMotionEvent.getAction();
    switch (i & 0xFF)
    {
      case 0 :
        this.state = 1;
        // obtain() returns copies taken from a pool, so the previous copy is recycled before it is
        // replaced.
        if (this.downEvent != null)
          this.downEvent.recycle();
        this.downEvent = MotionEvent.obtain(paramMotionEvent);
        break;
      case 1 :
        if ((paramMotionEvent.getEventTime() - this.downEvent.getEventTime() <= 1000L) && (this.state == 3))
          bool2 = this.callback.onThreeFingerGesture();
        break;
      case 5 :
        // Exactly three pointers must be down at this pointer-down event.
        if ((paramMotionEvent.getPointerCount() == 3) && (paramMotionEvent.getEventTime() - this.downEvent.getEventTime() <= 100L))
        {
          if (this.threeFingerEvent != null)
            this.threeFingerEvent.recycle();
          this.threeFingerEvent = MotionEvent.obtain(paramMotionEvent);
          // state goes back to 1 only on the next down, not on up.
          this.state = 3;
        }
        break;
      default :
    }
    // Move events are always consumed; others report the gesture result
    return (i != 2) || (bool2) ? bool2 : bool1;
  }
}
