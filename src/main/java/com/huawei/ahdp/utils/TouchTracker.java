/*
 * Turns a one-finger drag into onMove calls and a final onRelease. A second finger stops move
 * reports until the next first-finger down.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public final class TouchTracker
{
  private TouchCallback callback = null;

  private boolean pressed = false;

  private boolean gestureStarted = false;

  public TouchTracker(TouchCallback callback)
  {
    this.callback = callback;
  }

  public final boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        this.pressed = true;
        // Down is claimed so that the later events of this gesture arrive.
        handled = true;
        break;
     case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger stops move reports for the rest of the gesture, but a drag already under
        // way still gets its release.
        this.pressed = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.pressed)
        {
          // The callback's result is ignored; the move is always reported as handled.
          this.callback.onMove(event);
          this.gestureStarted = true;
          handled = true;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (this.pressed)
          this.pressed = false;
        // Release is reported only after a move was handled
        if (this.gestureStarted)
        {
          this.callback.onRelease();
          this.gestureStarted = false;
        }
        handled = true;
        break;
    }
    return handled;
  }
}
