/*
 * Detects a quick three-finger tap: the third finger must land within 100 ms of the first, and the
 * final lift must come within 1000 ms of the first touch. The callback then decides whether that
 * up event is handled. state is 1 after a first down and 3 once three fingers arrived in time.
 * Each down resets it.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public final class ThreeFingerGestureDetector
{
  private MotionEvent downEvent = null;
  private MotionEvent threeFingerEvent = null;
  private int state = 0;

  private GestureCallback callback = null;

  public ThreeFingerGestureDetector(GestureCallback callback)
  {
    this.callback = callback;
  }

  public final boolean onTouchEvent(MotionEvent event)
  {
    boolean consumeMove = true;
    boolean handled = false;
    int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN :
        this.state = 1;
        // The previous copy is recycled before it is replaced, because obtain returns a new pooled
        // event.
        if (this.downEvent != null)
          this.downEvent.recycle();
        this.downEvent = MotionEvent.obtain(event);
        break;
      case MotionEvent.ACTION_UP :
        // Fingers lifted while others stay down are pointer-up events, so only the final lift is
        // checked here.
        if ((event.getEventTime() - this.downEvent.getEventTime() <= 1000L) && (this.state == 3))
          handled = this.callback.onThreeFingerGesture();
        break;
      case MotionEvent.ACTION_POINTER_DOWN :
        // First finger at 0 ms and third at 80 ms passes; with the third at 150 ms the state stays
        // 1 and the up is ignored.
        if ((event.getPointerCount() == 3) && (event.getEventTime() - this.downEvent.getEventTime() <= 100L))
        {
          if (this.threeFingerEvent != null)
            this.threeFingerEvent.recycle();
          this.threeFingerEvent = MotionEvent.obtain(event);
          this.state = 3;
        }
        break;
      default :
    }
    // Move events are always consumed; others report the gesture result
    return (action != MotionEvent.ACTION_MOVE) || (handled) ? handled : consumeMove;
  }
}
